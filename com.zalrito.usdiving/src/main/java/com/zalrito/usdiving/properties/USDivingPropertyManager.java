/*
 * Provides the settings file location, the properties ID and the default values for the diving app
 * to the PropertyManagerBase superclass, behind one lazily created shared instance. The only
 * default key is the zoom level, set to "100".
 */
package com.zalrito.usdiving.properties;

import com.zalrito.common.util.client.PropertyManagerBase;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.Properties;

public class USDivingPropertyManager extends PropertyManagerBase {
	static final String propertiesFile = "usdiving.properties";
	static String propertiesPath;
	static Properties properties;
	protected static USDivingPropertyManager instance;

	static String propertiesID = "com.zalrito.usdiving";

	// keys
	public static final String ZOOM_LEVEL = "zoom_level";

	protected Properties getDefaultProperties() {
		Properties properties = new Properties();
		properties.setProperty(ZOOM_LEVEL, "100");
		return properties;
	}

	public String getPropertiesFile() {
		return WorkspaceUtil.getWorkspacePath() + File.separator + propertiesFile;
	}

	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static USDivingPropertyManager getInstance() {
		if (instance == null) {
			instance = new USDivingPropertyManager();
		}
		return instance;
	}

	@Override
	public String getPropertiesID() {
		return propertiesID;
	}
}
