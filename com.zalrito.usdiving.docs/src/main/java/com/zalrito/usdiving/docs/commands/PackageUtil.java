package com.zalrito.usdiving.docs.commands;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Utility methods
 * 
 */
public class PackageUtil {

	/**
	 * This method gets a File object representing the root folder of the given plug-in.
	 * 
	 * @param pluginID the id of the plug-in
	 * @return the root folder of the plug-in
	 */
	public static File getPluginFolder(String pluginID) {
		Bundle bundle = Platform.getBundle(pluginID);
		// The "/" entry is the bundle root, so the File returned is the plug-in's top folder
		// rather than any file inside it.
		URL entry = bundle.getEntry("/");
		URL fileURL = null;
		try {
			// Converts the bundle URL to a file: URL so it has a usable file system path; for a
			// packed bundle Eclipse may first extract the content to a local cache.
			fileURL = FileLocator.toFileURL(entry);
		} catch (IOException e) {
			logEntry(IStatus.ERROR, "com.zalrito.usdiving.docs",
					"", e);
		}
		return new File(fileURL.getPath());
	}

	/**
	 * This method writes an exception to the standard error stream
	 * 
	 * @param status
	 *            is the type of exception (e.g. IStatus.ERROR, IStatus.WARNING,
	 *            IStatus.INFO)
	 * @param pluginId
	 *            the Id of the plug-in throwing the exception
	 * @param message
	 *            the log entry
	 * @param t
	 *            The exception
	 */
	public static void logEntry(int status, String pluginId, String message,
			Exception t) {
		// No newline is written, so the stack trace below follows on the same error stream.
		System.err.format("Exception: %s - %s", pluginId, message);
		t.printStackTrace();
	}
	
	/**
	 * This method writes a string to the console followed by a new
	 * line
	 * 
	 * @param lines
	 *            the string to write
	 */
	public static void writeToDebugConsole(String lines) {
		System.out.println(lines);
	}
}
