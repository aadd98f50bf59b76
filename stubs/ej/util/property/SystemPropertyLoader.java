// Stand-in for the platform library (ej.util.property): the system properties.
package ej.util.property;

public class SystemPropertyLoader implements PropertyLoader {

	@Override
	public String getProperty(String key) {
		return System.getProperty(key);
	}
}
