// Stand-in for the Mobility Lab host: an error of the monitors' library.
package com.zalrito;

public class APDMException extends Exception {
	private static final long serialVersionUID = 1L;

	public APDMException(String message) {
		super(message);
	}
}
