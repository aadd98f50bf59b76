/*
 * Starts and stops this feature's bundles through the bundle registry service, which both methods
 * look up anew on each call.
 */
package elmeTra.generated;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.components.registry.BundleRegistry;
import ej.components.registry.util.BundleRegistryHelper;
import ej.kf.FeatureEntryPoint;

/**
 * Entry point class instantiating and starting the bundles.
 */
public class WadappsRcommandEntryPoint implements FeatureEntryPoint {
	
	@Override
	public void start() {
		BundleRegistry registry = ServiceLoaderFactory.getServiceLoader().getService(BundleRegistry.class);
		BundleRegistryHelper.startup(registry);	
	}
	
	@Override
	public void stop() {
		BundleRegistry registry = ServiceLoaderFactory.getServiceLoader().getService(BundleRegistry.class);
		// Stopping calls the registry directly, while starting goes through
		// BundleRegistryHelper.startup.
		registry.stop();
	}
}
