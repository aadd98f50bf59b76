// Stand-in for the platform library (ej.components): asks its loaders in the order they were added.
package ej.components.dependencyinjection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeServiceLoader implements ServiceLoader {

	private final List<ServiceLoader> loaders;
	private final Map<Class<?>, Object> defaultImplementations = new HashMap<>();

	public CompositeServiceLoader(int capacity) {
		this.loaders = new ArrayList<>(capacity);
	}

	public void addServiceLoader(ServiceLoader loader) {
		this.loaders.add(loader);
	}

	@Override
	public <T> T getService(Class<T> service) {
		return getService(service, true);
	}

	@Override
	public <T> T getService(Class<T> service, boolean singleton) {
		for (ServiceLoader loader : this.loaders) {
			T implementation = loader.getService(service, singleton);
			if (implementation != null) {
				return implementation;
			}
		}
		return null;
	}

	/** Falls back to one instance of the default implementation, kept for the later calls. */
	@Override
	public synchronized <T> T getService(Class<T> service, Class<? extends T> defaultImplementation) {
		T implementation = getService(service);
		if (implementation == null) {
			implementation = service.cast(this.defaultImplementations.computeIfAbsent(service,
					type -> PropertiesServiceLoader.newInstance(defaultImplementation)));
		}
		return implementation;
	}
}
