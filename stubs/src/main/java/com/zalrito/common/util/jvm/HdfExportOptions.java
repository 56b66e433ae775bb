// Stand-in for the Mobility Lab host: which sensors an HDF5 export includes.
package com.zalrito.common.util.jvm;

import java.util.List;

public class HdfExportOptions {
	private List<String> sensors;

	public List<String> getSensors() {
		return sensors;
	}

	public void setSensors(List<String> sensors) {
		this.sensors = sensors;
	}
}
