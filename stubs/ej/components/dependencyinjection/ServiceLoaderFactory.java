// Stand-in for the platform library (ej.components): one service loader per context (the kernel
// or a feature), of the class named by the system property
// ej.components.dependencyinjection.ServiceLoader; a feature's loader is dropped when it stops.
package ej.components.dependencyinjection;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;

import java.util.HashMap;
import java.util.Map;

public class ServiceLoaderFactory {

	private static final Map<Module, ServiceLoader> LOADERS = new HashMap<>();

	static {
		Kernel.addFeatureStateListener((feature, previousState) -> {
			if (feature.getState() != Feature.State.STARTED) {
				synchronized (LOADERS) {
					LOADERS.remove(feature);
				}
			}
		});
	}

	private ServiceLoaderFactory() {
	}

	public static ServiceLoader getServiceLoader() {
		Module context = Kernel.getContextOwner();
		synchronized (LOADERS) {
			ServiceLoader loader = LOADERS.get(context);
			if (loader == null) {
				try {
					loader = (ServiceLoader) Class
							.forName(System.getProperty("ej.components.dependencyinjection.ServiceLoader"))
							.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				LOADERS.put(context, loader);
			}
			return loader;
		}
	}
}
