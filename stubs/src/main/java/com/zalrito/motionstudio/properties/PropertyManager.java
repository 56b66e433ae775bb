// Stand-in for the Mobility Lab host: the recording settings, in motionstudio.properties in the workspace.
package com.zalrito.motionstudio.properties;

import com.zalrito.common.util.client.PropertyManagerBase;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.Properties;

public class PropertyManager extends PropertyManagerBase {
	private static final PropertyManager instance = new PropertyManager();

	public static PropertyManager getInstance() {
		return instance;
	}

	protected Properties getDefaultProperties() {
		return new Properties();
	}

	public String getPropertiesFile() {
		return WorkspaceUtil.getWorkspacePath() + File.separator + "motionstudio.properties";
	}

	public String getPropertiesID() {
		return "com.zalrito.motionstudio";
	}
}
