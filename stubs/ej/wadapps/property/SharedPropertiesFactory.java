// Stand-in for the platform library (ej.wadapps.property): the one shared properties store of the
// device, kept in memory.
package ej.wadapps.property;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPropertiesFactory {

	private static final Map<String, String> PROPERTIES = new ConcurrentHashMap<>();

	private static final SharedProperties SHARED_PROPERTIES = new SharedProperties() {

		@Override
		public String getProperty(String key) {
			return PROPERTIES.get(key);
		}

		@Override
		public void setProperty(String key, String value) {
			if (value == null) {
				PROPERTIES.remove(key);
			} else {
				PROPERTIES.put(key, value);
			}
		}
	};

	private SharedPropertiesFactory() {
	}

	public static SharedProperties getSharedProperties() {
		return SHARED_PROPERTIES;
	}
}
