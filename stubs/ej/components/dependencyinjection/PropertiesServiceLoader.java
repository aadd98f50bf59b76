// Stand-in for the platform library (ej.components): a service loader that finds the
// implementation class name of a service under the service's interface name; one instance each.
package ej.components.dependencyinjection;

import java.util.HashMap;
import java.util.Map;

public abstract class PropertiesServiceLoader implements ServiceLoader {

	private final Map<Class<?>, Object> services = new HashMap<>();

	/**
	 * @return the implementation class name of the given service interface name, or null.
	 */
	protected abstract String getImplementationName(String serviceName);

	@Override
	public synchronized <T> T getService(Class<T> service) {
		Object implementation = this.services.get(service);
		if (implementation == null) {
			implementation = getService(service, false);
			if (implementation != null) {
				this.services.put(service, implementation);
			}
		}
		return service.cast(implementation);
	}

	@Override
	public <T> T getService(Class<T> service, boolean singleton) {
		if (singleton) {
			return getService(service);
		}
		String implementationName = getImplementationName(service.getName());
		if (implementationName == null) {
			return null;
		}
		try {
			return service.cast(newInstance(Class.forName(implementationName.trim())));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static <T> T newInstance(Class<T> implementation) {
		try {
			return implementation.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
