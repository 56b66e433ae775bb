// Stand-in for the Mobility Lab host: a refused protocol request.
package com.zalrito.mobilitylab.cs.modelproviders;

public class ModelProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModelProtocolException(String message) {
		super(message);
	}
}
