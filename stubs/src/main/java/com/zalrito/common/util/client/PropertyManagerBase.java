// Stand-in for the Mobility Lab host: settings kept in a java.util.Properties file, over the defaults.
package com.zalrito.common.util.client;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public abstract class PropertyManagerBase {
	protected abstract Properties getDefaultProperties();

	public abstract String getPropertiesFile();

	public abstract String getPropertiesID();

	public synchronized String getPropertyValue(String key) {
		return load().getProperty(key);
	}

	public synchronized void setPropertyValue(String key, String value) {
		Properties properties = load();
		properties.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(getPropertiesFile())) {
			properties.store(out, getPropertiesID());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Properties load() {
		Properties properties = new Properties(getDefaultProperties());
		if (Files.exists(Paths.get(getPropertiesFile()))) {
			try (InputStream in = new FileInputStream(getPropertiesFile())) {
				properties.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return properties;
	}
}
