package com.bravetor.wadapps.kernel.impl;

import com.bravetor.kf.util.BooleanConverter;
import com.bravetor.kf.util.ByteConverter;
import com.bravetor.kf.util.CharacterConverter;
import com.bravetor.kf.util.DateConverter;
import com.bravetor.kf.util.DoubleConverter;
import com.bravetor.kf.util.FloatConverter;
import com.bravetor.kf.util.IProgressMonitorConverter;
import com.bravetor.kf.util.InputStreamConverter;
import com.bravetor.kf.util.IntegerConverter;
import com.bravetor.kf.util.KernelSupport;
import com.bravetor.kf.util.ListConverter;
import com.bravetor.kf.util.LongConverter;
import com.bravetor.kf.util.MapConverter;
import com.bravetor.kf.util.ShortConverter;
import com.bravetor.kf.util.StringConverter;
import com.bravetor.kf.util.ecom.HardwareDescriptorConverter;
import com.bravetor.kf.util.security.KernelSecurityManager;
import com.bravetor.wadapps.kernel.FactoryReset;
import com.bravetor.wadapps.kernel.ManagementListener;
import com.bravetor.wadapps.kernel.TrustService;
import com.bravetor.wadapps.kernel.impl.trust.DefaultTrustService;
import com.bravetor.wadapps.kernel.impl.trust.KernelTrustService;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.components.registry.BundleActivator;
import ej.components.registry.BundleRegistry;
import ej.components.registry.util.BundleRegistryHelper;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.IncompatibleFeatureException;
import ej.kf.Kernel;
import ej.util.filemanager.FilesManager;
import ej.util.property.PropertyLoader;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.admin.Product;
import ej.wadapps.registry.SharedRegistry;
import ej.wadapps.registry.SharedRegistryFactory;
import ej.wadapps.storage.Storage;

import java.io.IOException;
import java.security.Permission;
import java.util.List;

/**
 * The class is in charge of the kernel startup and starts the applications on the device.
 */
public abstract class AbstractKernelStartup {

	private static final boolean DEBUG = false;

	/**
	 * Either property may be unset, which gives null. With a null application ID, start() never
	 * matches an application, so it never waits for a launcher.
	 */
	private static final String LAUNCHER_APPLICATION_ID = System
			.getProperty("com.bravetor.firmware.launcher.application.id");
	private static final String LAUNCHER_ACTIVITY_ID = System.getProperty("com.bravetor.firmware.launcher.activity.id");

	/**
	 * The security manager to use. Initialized by
	 * {@link AbstractKernelStartup#createSecurityManager()}.
	 */
	protected KernelSecurityManager securityManager;

	/**
	 * The trust service. Initialized by
	 * {@link AbstractKernelStartup#createTrustService()}.
	 */
	protected final KernelTrustService trustService;

	/**
	 * Creates a kernel startup object.
	 */
	public AbstractKernelStartup() {
		// Overridable factories run from the constructor, before any subclass fields are assigned,
		// so overrides must not read subclass state. The managementListener field initializer has
		// already run by this point.
		this.securityManager = createSecurityManager();
		this.trustService = createTrustService();
	}

	/**
	 * Overwrite this method if you want to instantiate another
	 * {@link KernelTrustService}.
	 * 
	 * @return a trust service.
	 */
	protected KernelTrustService createTrustService() {
		return new DefaultTrustService();
	}

	/**
	 * Overwrite this method if you want to instantiate another
	 * {@link KernelSecurityManager}.
	 * 
	 * @return a security manager.
	 */
	protected KernelSecurityManager createSecurityManager() {
		return new KernelSecurityManager() {
			@Override
			protected void unknownPermission(Permission perm) {
				// Unknown permissions are ignored.
			}
		};
	}

	/**
	 * Invokes the kernel startup and starts the applications on the device.
	 */
	public void run() {
		// Register kernel security manager.
		System.setSecurityManager(this.securityManager);

		// The Product service is dereferenced directly, so the service loader must provide one.
		Product product = ServiceLoaderFactory.getServiceLoader().getService(Product.class);
		log("Firmware version : " + product.getFirmwareVersion());
		log("Device UID : " + product.getDeviceIdentifier());

		// Start bundles.
		BundleRegistry bundleRegistry = BundleRegistryHelper.getRegistry();
		// Startup only happens while the registry is still in the Created state, so calling run()
		// again does not restart bundles.
		if (bundleRegistry != null && bundleRegistry.getCurrentState().equals(BundleActivator.State.Created)) {
			BundleRegistryHelper.startup(bundleRegistry);
		}

		// Register the default converters.
		registerConverters();
		// Register kernel services to shared registry.
		registerKernelServices();
		// Set the security policy.
		setSecurityPolicy();

		// The listener must be registered before startApplications(), because
		// startManagementApplication() blocks until this listener receives servicesRegistered().
		SharedRegistry sharedRegistry = SharedRegistryFactory.getSharedRegistry();
		// Register the management listener
		sharedRegistry.register(ManagementListener.class, this.managementListener);
		// Start the applications
		startApplications();
	}

	/**
	 * Set the security policy of the kernel.
	 */
	protected void setSecurityPolicy() {
		// Do nothing by default.
	}

	/**
	 * Register the kernel services to the shared registry.
	 */
	private void registerKernelServices() {
		registerKernelToSharedRegistry(Storage.class);
		registerKernelToSharedRegistry(ApplicationsManager.class);
		registerKernelToSharedRegistry(PropertyLoader.class);
		registerKernelToSharedRegistry(Product.class);

		// Each call creates a new FactoryReset instance, which is bound to this startup object.
		registerKernelToSharedRegistry(FactoryReset.class, new KernelFactoryReset());
		registerKernelToSharedRegistry(TrustService.class, this.trustService);

		registerAdditionalKernelServices();
	}

	/**
	 * Overwrite this method if you want to register additional and custom kernel
	 * services to the shared registry.
	 */
	protected void registerAdditionalKernelServices() {
		// Do nothing by default.
	}

	/**
	 * Reload all the kernel services and register them.
	 */
	protected void reloadKernelServices() {
		reloadKernelToSharedRegistry(ApplicationsManager.class);
	}

	/**
	 * Unregisters the currently registered implementation of the service, then registers the one
	 * the service loader now returns.
	 */
	protected <T> void reloadKernelToSharedRegistry(Class<T> service) {
		SharedRegistry sharedRegistry = SharedRegistryFactory.getSharedRegistry();
		T oldService = sharedRegistry.getService(service);
		sharedRegistry.unregister(service, oldService);

		ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		T newService = serviceLoader.getService(service, false);
		sharedRegistry.register(service, newService);
	}

	/**
	 * Gets the service of the given class associated to interface to register and
	 * registers the service into the kernel shared registry.
	 * <p>
	 * <b>WARNING: works only if one implementation exists for the given interface.
	 * </b>
	 */
	protected <T> void registerKernelToSharedRegistry(Class<T> service) {
		T implementation = ServiceLoaderFactory.getServiceLoader().getService(service);
		SharedRegistryFactory.getSharedRegistry().register(service, implementation);
	}

	/**
	 * Register a custom service implementation to the shared registry.
	 */
	protected <T> void registerKernelToSharedRegistry(Class<T> service, T implementation) {
		SharedRegistryFactory.getSharedRegistry().register(service, implementation);
	}

	/**
	 * The management listener implementation.
	 */
	private final KernelManagementListener managementListener = new KernelManagementListener();

	/**
	 * Waits for the services to be registered.
	 */
	protected void waitForServicesRegistered() {
		this.managementListener.waitForServicesRegistered();
	}

	/**
	 * Waits for the given launcher to start.
	 * 
	 * @param identifier
	 *            The launcher identifier to wait for.
	 */
	protected void waitForLauncher(String identifier) {
		this.managementListener.waitForLauncher(identifier);
	}

	/**
	 * Starts the WADAPPS Management application, and wait for the services to be
	 * registered.
	 */
	protected void startManagementApplication() {
		// Only the first loaded feature named WADAPPSmanagement that is in the INSTALLED state is
		// started. If there is none, this returns without waiting.
		Feature[] features = Kernel.getAllLoadedFeatures();
		for (Feature f : features) {
			if (f.getName().equals("WADAPPSmanagement") && f.getState() == Feature.State.INSTALLED) {
				log("\tStart " + f.getName());
				f.start();
				// Blocks until the management application reports that its services are
				// registered.
				waitForServicesRegistered();
				startedManagement();
				return;
			}
		}
	}

	/**
	 * Method invoked when the management feature has started.
	 */
	protected void startedManagement() {
		// Empty implementation by default.
	}

	/**
	 * Starts all applications. By default uses {@link #getStartList()} and
	 * {@link #start(Application)} for all applications in {@code startList} (if in
	 * {@link Application.State#INSTALLED} state and ({@link #isAutoStart(Application)} only {@code startList==null}).
	 */
	protected void startApplications() {
		// Management starts first so that its services are registered before any other application
		// starts.
		startManagementApplication();
		startApplications(getStartList());
	}

	/**
	 * Starts the given list of applications.
	 */
	protected void startApplications(List<Application> apps) {
		// A null list means every installed application is considered. Both branches apply the
		// same INSTALLED and isAutoStart filter.
		if (apps == null) {
			log("Empty startlist");
			ApplicationsManager admin = ServiceLoaderFactory.getServiceLoader()
					.getService(ApplicationsManager.class);
			if (admin != null) {
				Application[] allApps = admin.getInstalledApplications();
				for (Application app : allApps) {
					// start only compatible app
					if (app.getState().equals(Application.State.INSTALLED) && isAutoStart(app)) {
						start0(app);
					}
				}
			} else {
				log("No ApplicationsManager");
			}
		} else {
			for (Application app : apps) {
				// start only compatible app
				if (app.getState().equals(Application.State.INSTALLED) && isAutoStart(app)) {
					start0(app);
				}
			}
		}
	}

	/**
	 * Stops all applications. <b>Warning</b>: This also uninstalls the installed
	 * applications that are neither resident nor system applications.
	 */
	private void stopApps() {
		// Requires at least one loaded feature, because features[0] is accessed below. Resident
		// features are skipped in this pass. Started features are stopped. Installed non-system
		// features are then uninstalled.
		Feature[] features = Kernel.getAllLoadedFeatures();
		for (Feature f : features) {

			if (this.trustService.isResidentApp(f)) {
				// Resident apps are left untouched.
				continue;
			}

			if (f.getState().equals(Feature.State.STARTED)) {
				log("\tStop " + f.getName());
				KernelSupport.stopFeature(f);
			}

			if (f.getState().equals(Feature.State.INSTALLED) && !this.trustService.isSystemApp(f)) {
				// uninstalled those installed to avoid restart and interact with it again
				log("\tUninstall " + f.getName());
				Kernel.uninstall(f);
			}
		}
		// Stop all features but the first one.
		for (int cpt = 1; cpt < features.length; cpt++) {
			Feature f = features[cpt];
			log("\tStop " + f.getName());
			KernelSupport.stopFeature(f);
		}
		// stop first one
		log("\tStop " + features[0].getName());
		KernelSupport.stopFeature(features[0]);
	}

	/**
	 * Failures are logged and swallowed, so one application that fails to start does not prevent
	 * the remaining ones from starting.
	 */
	private void start0(Application app) {
		String appID = app.getIdentifier();
		log("\tStart " + appID);
		try {
			start(app);
		} catch (IllegalStateException | SecurityException e) {
			log("Problem starting app \"" + appID + "\"");
			e.printStackTrace();
		} catch (ApplicationOperationException e) {
			Throwable cause = e.getCause();
			// An IncompatibleFeatureException cause gets its own message. Any other cause is
			// logged as a generic start problem.
			if (cause instanceof IncompatibleFeatureException) {
				log("Incompatible Application: \"" + appID + "\"");
			} else {
				log("Problem starting app \"" + appID + "\"");
			}
		}
	}

	/**
	 * Returns the complete list of applications to start or null to obtain all of
	 * them. Each {@link Application} of the list will be tested for
	 * {@link #isAutoStart(Application)}.
	 *
	 * @return the begin list of applications allowed to start or null to retrieve
	 *         all features from {@link ApplicationsManager#getInstalledApplications()}.
	 */
	protected List<Application> getStartList() {
		return null;
	}

	/**
	 * Test if the given application can be started.
	 * <p>
	 * By default, isAutoStart returns true only for system apps.
	 *
	 * @return boolean <code>true</code> if the given application can be started
	 *         <code>false</code> otherwise.
	 */
	protected boolean isAutoStart(Application app) {
		// By default, only system apps are auto-started.
		return this.trustService.isSystemApp(app);
	}

	/**
	 * Starts the given application. If it is the launcher application, waits for
	 * the launcher activity.
	 * <p>
	 * Overwrite this method to run the application in a specific context.
	 * 
	 * @param app
	 *            the application to start
	 * @throws ApplicationOperationException
	 *             if the application cannot be started.
	 */
	protected void start(Application app)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		app.start();
		// After starting the launcher application, this blocks until the management listener
		// reports the configured launcher activity ID.
		if (app.getIdentifier().equals(LAUNCHER_APPLICATION_ID)) {
			waitForLauncher(LAUNCHER_ACTIVITY_ID);
		}
	}

	/**
	 * Registers a list of converters in order to resolve injection.
	 * 
	 * @see Kernel#addConverter(IValueConverter)
	 * @see Kernel#getConverter(Class)
	 */
	protected void registerConverters() {
		// Converters are registered before the kernel services and before any application starts.
		Kernel.addConverter(new BooleanConverter());
		Kernel.addConverter(new ByteConverter());
		Kernel.addConverter(new CharacterConverter());
		Kernel.addConverter(new DoubleConverter());
		Kernel.addConverter(new FloatConverter());
		Kernel.addConverter(new IntegerConverter());
		Kernel.addConverter(new LongConverter());
		Kernel.addConverter(new ShortConverter());
		Kernel.addConverter(new StringConverter());

		Kernel.addConverter(new InputStreamConverter());
		Kernel.addConverter(new DateConverter());
		Kernel.addConverter(new ListConverter());
		Kernel.addConverter(new MapConverter());

		Kernel.addConverter(new IProgressMonitorConverter());
		Kernel.addConverter(new HardwareDescriptorConverter());
	}

	/**
	 * Logs the given message.
	 * 
	 * @param message
	 *            The message to log.
	 */
	protected void log(String message) {
		System.out.println("[KernelStartup] " + message);
	}

	/** Reset to factory state. */
	private class KernelFactoryReset implements FactoryReset {

		private static final boolean DEBUG = false;

		@Override
		public void reset() throws IOException {
			// Switches into kernel context before creating the reset thread. reset() returns
			// without waiting for the reset to finish.
			Kernel.enter();
			new Thread(new ResetTask()).start();
		}

		private class ResetTask implements Runnable, FeatureStateListener {

			@Override
			public void stateChanged(Feature feature, ej.kf.Feature.State previousState) {
				// Do nothing.
			}

			private void log(String message) {
				System.out.println("[ResetTask] " + message);
			}

			@Override
			public void run() {
				// The order is stop applications, clear files, reload services, restart
				// applications. Restarting before the files are cleared would bring applications
				// up on the old data.
				stopApps();

				// Delete all the files
				FilesManager filesManager = ServiceLoaderFactory.getServiceLoader()
						.getService(FilesManager.class);
				// A missing FilesManager or a failed clear does not abort the reset. The remaining
				// steps still run.
				if (filesManager != null) {
					try {
						filesManager.clear();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// ApplicationsManager is registered again after the files are cleared, before
				// applications are restarted.
				reloadKernelServices();

				startApplications();
			}
		}
	}
}
