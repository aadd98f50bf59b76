/*
 * Builds the application-management services and wires them through the dependency-injection
 * service loader, following the bundle lifecycle initialize, link, start, stop. initialize creates
 * the activities scheduler and the launchers and backgrounds managers. link injects loaded lists
 * into them, publishes seven service types to the shared registry when one exists, and then
 * notifies an optional ManagementListener. stop reverses this: it stops the managers, withdraws
 * the published services using the instances remembered in a map, and notifies the listener again.
 */
package ej.wadapps.management.activators;

import com.bravetor.wadapps.kernel.ManagementListener;
import com.bravetor.wadapps.kernel.SystemEventsHandler;
import com.bravetor.wadapps.management.util.ActivitiesSchedulerLowMemory;
import com.bravetor.wadapps.management.util.BackgroundsManager;
import com.bravetor.wadapps.management.util.LaunchersManager;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.components.registry.BundleActivator;
import ej.components.registry.util.BundleRegistryHelper;
import ej.exit.ExitHandler;
import ej.wadapps.management.ActivitiesList;
import ej.wadapps.management.ActivitiesScheduler;
import ej.wadapps.management.BackgroundServicesList;
import ej.wadapps.management.LaunchersList;
import ej.wadapps.management.NotificationsManager;
import ej.wadapps.registry.SharedRegistry;
import ej.wadapps.registry.SharedRegistryFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Default ED management bundle activator, which links the services with default implementations and registers all
 * services in the shared registry (when the shared registry is accessible).
 *
 */
public class DefaultManagementActivator implements BundleActivator {

	/**
	 * Maps each service type published in link to the exact instance handed to the shared
	 * registry, so stop unregisters that same instance; values may be null when the loader had no
	 * implementation.
	 */
	private final Map<Class<? extends Object>, Object> implementations = new HashMap<>();

	/**
	 * Created in initialize and dereferenced in link, start and stop, so initialize must run
	 * before any of them.
	 */
	private ActivitiesSchedulerLowMemory activitiesScheduler;
	private BackgroundsManager backgroundsManager;
	private LaunchersManager launchersManager;

	/**
	 * Default constructor.
	 */
	public DefaultManagementActivator() {
	}

	/**
	 * Registers the scheduler in the bundle registry under ActivitiesScheduler as soon as it is
	 * created, before link runs.
	 */
	@Override
	public void initialize() {
		// create managers
		this.activitiesScheduler = new ActivitiesSchedulerLowMemory();

		// register scheduler as in ED
		BundleRegistryHelper.getRegistry().register(ActivitiesScheduler.class, this.activitiesScheduler);

		this.launchersManager = new LaunchersManager();
		this.backgroundsManager = new BackgroundsManager();
	}

	@Override
	public void link() {
		ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();

		// link activities scheduler
		ActivitiesList activitiesList = serviceLoader.getService(ActivitiesList.class);
		// The scheduler gets its activities list here, and the next block passes this same
		// scheduler instance to the launchers manager rather than looking one up.
		this.activitiesScheduler.setActivitiesList(activitiesList);

		// link launchers manager
		LaunchersList launchersList = serviceLoader.getService(LaunchersList.class);
		this.launchersManager.setActivitiesScheduler(this.activitiesScheduler);
		this.launchersManager.setLaunchersList(launchersList);

		// link backgrounds manager
		BackgroundServicesList backgroundsList = serviceLoader.getService(BackgroundServicesList.class);
		this.backgroundsManager.setBackgroundsList(backgroundsList);

		// register services in the shared registry (if present)
		SharedRegistry sharedRegistry = SharedRegistryFactory.getSharedRegistry();

		// With no shared registry nothing is published and the map stays empty, but the listener
		// below is still notified.
		if (sharedRegistry != null) {
			registerGlobally(ActivitiesScheduler.class, sharedRegistry, serviceLoader);
			registerGlobally(LaunchersList.class, sharedRegistry, serviceLoader);
			registerGlobally(ActivitiesList.class, sharedRegistry, serviceLoader);
			registerGlobally(BackgroundServicesList.class, sharedRegistry, serviceLoader);
			registerGlobally(NotificationsManager.class, sharedRegistry, serviceLoader);
			registerGlobally(SystemEventsHandler.class, sharedRegistry, serviceLoader);
			registerGlobally(ExitHandler.class, sharedRegistry, serviceLoader);
		}

		// The listener is optional and is told only after all shared-registry registrations have
		// been made.
		ManagementListener listener = serviceLoader.getService(ManagementListener.class);

		if (listener != null) {
			listener.servicesRegistered();
		}
	}

	@Override
	public void start() {
		// Launchers manager starts before backgrounds manager; stop keeps the same order.
		this.launchersManager.start();
		this.backgroundsManager.start();
	}

	@Override
	public void stop() {
		// Managers are stopped before their services are withdrawn from the shared registry.
		this.launchersManager.stop();
		this.backgroundsManager.stop();
		SharedRegistry sharedRegistry = SharedRegistryFactory.getSharedRegistry();
		ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();

		if (sharedRegistry != null) {
			unregisterGlobally(ActivitiesScheduler.class, sharedRegistry, serviceLoader);
			unregisterGlobally(LaunchersList.class, sharedRegistry, serviceLoader);
			unregisterGlobally(ActivitiesList.class, sharedRegistry, serviceLoader);
			unregisterGlobally(BackgroundServicesList.class, sharedRegistry, serviceLoader);
			unregisterGlobally(NotificationsManager.class, sharedRegistry, serviceLoader);
			unregisterGlobally(SystemEventsHandler.class, sharedRegistry, serviceLoader);
			unregisterGlobally(ExitHandler.class, sharedRegistry, serviceLoader);
		}

		ManagementListener listener = serviceLoader.getService(ManagementListener.class);

		if (listener != null) {
			listener.servicesUnregistered();
		}
	}

	/**
	 * Looks up the local implementation, records it in the map, and registers it in the shared
	 * registry, passing null through as is.
	 */
	private <T> void registerGlobally(Class<T> service, SharedRegistry sharedRegistry, ServiceLoader serviceLoader) {
		// register locals
		T implementation = serviceLoader.getService(service);
		// save implementation (can be null)
		this.implementations.put(service, implementation);

		// register to shared registry
		sharedRegistry.register(service, implementation);
	}

	/**
	 * Uses the instance recorded by registerGlobally; if no entry exists, get returns null and
	 * unregister receives null.
	 */
	private <T> void unregisterGlobally(Class<T> service, SharedRegistry sharedRegistry, ServiceLoader serviceLoader) {
		T implementation = (T) this.implementations.get(service);

		// remove implementations list
		this.implementations.remove(service);
		// unregister

		sharedRegistry.unregister(service, implementation);
	}
}
