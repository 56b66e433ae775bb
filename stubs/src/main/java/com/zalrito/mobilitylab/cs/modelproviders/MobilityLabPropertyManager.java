// Stand-in for the Mobility Lab host: the program's settings (monitor configuration), in mobilitylab.properties in the workspace.
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.common.util.client.PropertyManagerBase;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.Properties;

public class MobilityLabPropertyManager extends PropertyManagerBase {
	private static final MobilityLabPropertyManager instance = new MobilityLabPropertyManager();

	public static MobilityLabPropertyManager getInstance() {
		return instance;
	}

	protected Properties getDefaultProperties() {
		return new Properties();
	}

	public String getPropertiesFile() {
		return WorkspaceUtil.getWorkspacePath() + File.separator + "mobilitylab.properties";
	}

	public String getPropertiesID() {
		return "com.zalrito.mobilitylab";
	}
}
