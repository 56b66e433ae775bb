// Stand-in for the Mobility Lab host: the workspace folder (system property mobilitylab.workspace, by default under the user's home).
package com.zalrito.motionstudio.util;

import java.io.File;

public class WorkspaceUtil {
	public static String getWorkspacePath() {
		File workspace = new File(System.getProperty("mobilitylab.workspace",
				System.getProperty("user.home") + File.separator + "MobilityLab"));
		workspace.mkdirs();
		return workspace.getPath();
	}

	public static File getWorkingDataDirectoryAsFile() {
		File directory = new File(getWorkspacePath(), "data");
		directory.mkdirs();
		return directory;
	}
}
