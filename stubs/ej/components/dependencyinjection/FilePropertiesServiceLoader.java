// Stand-in for the platform library (ej.components): services listed in a properties resource,
// interface name = implementation class; a missing resource lists none.
package ej.components.dependencyinjection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FilePropertiesServiceLoader extends PropertiesServiceLoader {

	private final Properties properties = new Properties();

	public FilePropertiesServiceLoader(String resource) {
		try (InputStream stream = FilePropertiesServiceLoader.class.getResourceAsStream(resource)) {
			if (stream != null) {
				this.properties.load(stream);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(resource, e);
		}
	}

	@Override
	protected String getImplementationName(String serviceName) {
		return this.properties.getProperty(serviceName);
	}
}
