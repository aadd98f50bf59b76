// Stand-in for the platform library (ej.components): the bundles of a context and the services
// they register.
package ej.components.registry;

import ej.components.dependencyinjection.ServiceLoader;

public interface BundleRegistry extends BundleActivator, ServiceLoader {

	<T> void register(Class<T> service, T implementation);

	State getCurrentState();
}
