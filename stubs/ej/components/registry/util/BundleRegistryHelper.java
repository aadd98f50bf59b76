// Stand-in for the platform library (ej.components): finds and starts the bundle registry of the
// calling context.
package ej.components.registry.util;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.components.registry.BundleRegistry;

public class BundleRegistryHelper {

	private BundleRegistryHelper() {
	}

	/**
	 * @return the bundle registry of the calling context, null if it has none.
	 */
	public static BundleRegistry getRegistry() {
		return ServiceLoaderFactory.getServiceLoader().getService(BundleRegistry.class);
	}

	/** Runs initialize, link and start on each bundle of the registry. */
	public static void startup(BundleRegistry registry) {
		registry.initialize();
		registry.link();
		registry.start();
	}
}
