// Stand-in for the platform library (ej.wadapps.registry): the services shared by all applications.
package ej.wadapps.registry;

import ej.components.dependencyinjection.ServiceLoader;

public interface SharedRegistry extends ServiceLoader {

	/** Registering a null implementation does nothing. */
	<T> void register(Class<T> service, T implementation);

	<T> void unregister(Class<T> service, T implementation);
}
