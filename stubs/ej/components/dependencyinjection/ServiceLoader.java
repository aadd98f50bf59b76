// Stand-in for the platform library (ej.components): gives the implementation of a service type.
package ej.components.dependencyinjection;

public interface ServiceLoader {

	/**
	 * @return the implementation of the service, null if there is none.
	 */
	<T> T getService(Class<T> service);

	/**
	 * @param singleton
	 *            false to get a new instance where the loader creates its implementations.
	 */
	default <T> T getService(Class<T> service, boolean singleton) {
		return getService(service);
	}

	/**
	 * @return the implementation of the service, else an instance of the default implementation.
	 */
	default <T> T getService(Class<T> service, Class<? extends T> defaultImplementation) {
		T implementation = getService(service);
		return implementation != null ? implementation : PropertiesServiceLoader.newInstance(defaultImplementation);
	}
}
