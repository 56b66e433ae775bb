// Stand-in for the Mobility Lab host: the program's log, on the console.
package com.zalrito.motionstudio.util;

public class LoggingUtil {
	public static void logInfo(String message) {
		System.out.println("INFO: " + message);
	}

	public static void logError(String message) {
		System.err.println("ERROR: " + message);
	}

	public static void logError(String pluginId, Exception e) {
		System.err.println("ERROR: " + pluginId + ": " + e);
	}
}
