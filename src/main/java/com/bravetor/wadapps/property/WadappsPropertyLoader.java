package com.bravetor.wadapps.property;

import ej.util.property.PropertyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** {@link PropertyLoader} of the wadapps properties file, /properties/wadapps.properties. */
public class WadappsPropertyLoader implements PropertyLoader {

	private final Properties properties = new Properties();

	/** Loads the file; without it, no property has a value. */
	public WadappsPropertyLoader() {
		try (InputStream stream = WadappsPropertyLoader.class.getResourceAsStream("/properties/wadapps.properties")) {
			if (stream != null) {
				this.properties.load(stream);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getProperty(String key) {
		return this.properties.getProperty(key);
	}
}
