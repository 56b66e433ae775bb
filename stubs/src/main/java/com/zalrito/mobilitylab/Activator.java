// Stand-in for the Mobility Lab host: the host plug-in's application state and default view.
package com.zalrito.mobilitylab;

public class Activator {
	private static String mobilityApplicationState;
	private static String defaultViewID;

	public static void setMobilityApplicationState(String state) {
		mobilityApplicationState = state;
	}

	public static void setDefaultViewID(String viewID) {
		defaultViewID = viewID;
	}
}
