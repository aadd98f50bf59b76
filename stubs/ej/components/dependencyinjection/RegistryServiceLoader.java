// Stand-in for the platform library (ej.components): the services registered in the bundle
// registry of the calling context.
package ej.components.dependencyinjection;

import ej.components.registry.BundleRegistry;
import ej.components.registry.util.BundleRegistryHelper;

public class RegistryServiceLoader implements ServiceLoader {

	@Override
	public <T> T getService(Class<T> service) {
		// The registry is found through the other loaders; it does not hold itself.
		if (service == BundleRegistry.class) {
			return null;
		}
		BundleRegistry registry = BundleRegistryHelper.getRegistry();
		return registry == null ? null : registry.getService(service);
	}
}
