// Stand-in for the platform library (ej.wadapps.registry): the one shared registry of the device.
// As on the device, a call to a service that a feature registered runs in that feature's context,
// and the caller's context is back when the call returns.
package ej.wadapps.registry;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedRegistryFactory {

	private static final SharedRegistry SHARED_REGISTRY = new SharedRegistry() {

		/** Service to {implementation, what getService gives}. */
		private final Map<Class<?>, Object[]> services = new ConcurrentHashMap<>();

		@Override
		public <T> void register(Class<T> service, T implementation) {
			if (implementation != null) {
				this.services.put(service,
						new Object[] { implementation, inOwnerContext(service, implementation, Kernel.getContextOwner()) });
			}
		}

		@Override
		public <T> void unregister(Class<T> service, T implementation) {
			Object[] registered = this.services.get(service);
			if (registered != null && (registered[0] == implementation || registered[1] == implementation)) {
				this.services.remove(service);
			}
		}

		@Override
		public <T> T getService(Class<T> service) {
			Object[] registered = this.services.get(service);
			return registered == null ? null : service.cast(registered[1]);
		}
	};

	private SharedRegistryFactory() {
	}

	public static SharedRegistry getSharedRegistry() {
		return SHARED_REGISTRY;
	}

	/**
	 * @return a proxy that runs each call in the context of the owner if it is a feature.
	 */
	private static Object inOwnerContext(Class<?> service, Object implementation, Module owner) {
		if (!service.isInterface()) {
			return implementation;
		}
		return Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, (proxy, method, args) -> {
			Module caller = Kernel.switchContext(owner instanceof Feature ? owner : Kernel.getContextOwner());
			try {
				return method.invoke(implementation, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			} finally {
				Kernel.switchContext(caller);
			}
		});
	}
}
