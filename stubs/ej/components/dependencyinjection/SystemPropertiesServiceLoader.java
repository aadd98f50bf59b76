// Stand-in for the platform library (ej.components): services named by system properties,
// interface name = implementation class.
package ej.components.dependencyinjection;

public class SystemPropertiesServiceLoader extends PropertiesServiceLoader {

	@Override
	protected String getImplementationName(String serviceName) {
		return System.getProperty(serviceName);
	}
}
