/*
 * Static helpers that let a launcher start, show and classify wadapps applications. Each method
 * looks up the services it needs from the service loader on every call, and falls back to a fixed
 * result when one is absent. Showing is handed to ApplicationShower, which may display the
 * activity later, so show returns without waiting for it. Most methods that take an application
 * reject null with NullPointerException before any lookup.
 */
package com.bravetor.wadapps.launcher.util;

import com.bravetor.wadapps.kernel.TrustService;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.app.Activity;
import ej.wadapps.app.BackgroundService;
import ej.wadapps.management.ActivitiesList;
import ej.wadapps.management.ActivitiesScheduler;
import ej.wadapps.management.BackgroundServicesList;
import ej.wadapps.management.LaunchersList;

import org.eclipse.core.runtime.IProgressMonitor;

public final class LauncherHelper {

	/**
	 * Default wait, passed on as the timer delay in milliseconds, for an activity of the
	 * application to appear.
	 */
	private static final int ACTIVITY_SHOW_TIMEOUT = 5000;

	private LauncherHelper() {
	}

	public static boolean isCurrentLauncher(final Application application) throws NullPointerException {
		if (application == null) {
			throw new NullPointerException();
		}
		ActivitiesScheduler activitiesScheduler = ServiceLoaderFactory.getServiceLoader()
				.getService(ActivitiesScheduler.class);
				
		// A missing scheduler leaves launcher null, which counts as a match below.
		final Activity launcher = (activitiesScheduler == null) ? null : activitiesScheduler.getLauncher();

		ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		
		// Answers true whenever it cannot tell (no manager, or no launcher set); otherwise the
		// launcher's owning application must equal the argument.
		return am == null || launcher == null || application.equals(am.getApplication(launcher));
	}

	public static void startAndShow(final Application application)
			throws IllegalStateException, SecurityException, ApplicationOperationException, NullPointerException {
		// If start throws, show never runs, so nothing is awaited for an application that could
		// not be started.
		start(application);
		show(application);
	}

	public static void start(final Application application) throws ApplicationOperationException {
		if (application == null) {
			throw new NullPointerException();
		}
		// INSTALLED is started, STARTED is accepted as is, and any other state raises
		// IllegalStateException.
		if (application.getState() == Application.State.INSTALLED) {
			application.start();
		} else if (application.getState() != Application.State.STARTED) {
			throw new IllegalStateException();
		}
	}

	public static void startAndShow(final Application application, final IProgressMonitor monitor)
			throws IllegalStateException, SecurityException, ApplicationOperationException, NullPointerException {
		start(application, monitor);
		show(application);
	}

	public static void start(final Application application, final IProgressMonitor monitor)
			throws ApplicationOperationException {
		if (application == null) {
			throw new NullPointerException();
		}
		// done() runs in finally, so the monitor is closed after a start, an IllegalStateException
		// or a failed start alike; a null application throws earlier and leaves the monitor
		// untouched.
		try {
			if (application.getState() == Application.State.INSTALLED) {
				application.start(monitor);
			} else if (application.getState() != Application.State.STARTED) {
				throw new IllegalStateException();
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	public static void show(final Application application) throws NullPointerException {
		show(application, ACTIVITY_SHOW_TIMEOUT);

	}

	public static void show(final Application application, final int timeout) throws NullPointerException {
		if (application == null) {
			throw new NullPointerException();
		}

		// Each call creates its own shower, so several applications can be awaited at the same
		// time, and this may return before anything is shown.
		new ApplicationShower(application).show(timeout);
	}

	public static boolean isResident(final Application application) throws NullPointerException {
		if (application == null) {
			throw new NullPointerException();
		}

		boolean isResidentApp = false;

		TrustService trustService = ServiceLoaderFactory.getServiceLoader().getService(TrustService.class);
		
		// Without the trust service, an application counts as resident only if its identifier
		// starts with the prefix below; a null identifier gives false.
		if (trustService != null) {
			isResidentApp = trustService.isResident(application);
		} else {
			//Fallback
			String identifier = application.getIdentifier();
			isResidentApp = identifier != null && identifier.startsWith("WADAPPS");
		}
		return isResidentApp;
	}

	public static boolean isSystemApp(final Application application) throws NullPointerException {
		if (application == null) {
			throw new NullPointerException();
		}

		boolean isSystemApp = false;
		
		TrustService trustService = ServiceLoaderFactory.getServiceLoader().getService(TrustService.class);
		
		// Same fallback as isResident, so without the trust service the two checks always agree.
		if (trustService != null) {
			isSystemApp = trustService.isSystemApp(application);
		} else {
			// Fallback
			String identifier = application.getIdentifier();
			isSystemApp = identifier != null && identifier.startsWith("WADAPPS");
		}
		
		return isSystemApp;
	}

	public static boolean hasService(final Application application) throws NullPointerException {
		if (application == null) {
			throw new NullPointerException();
		}

		boolean hasService = false;

		BackgroundServicesList backgroundServicesList = ServiceLoaderFactory.getServiceLoader().getService(BackgroundServicesList.class);
		ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);

		// A missing manager or list gives false; the loop stops at the first background service
		// owned by the application.
		if (am != null && backgroundServicesList != null) {
			for (BackgroundService backgroundService : backgroundServicesList.getBackgroundServices()) {
				if (application.equals(am.getApplication(backgroundService))) {
					hasService = true;
					break;
				}
			}
		}

		return hasService;
	}

	public static boolean hasActivity(final Application application) throws NullPointerException {
		return getFirstActivity(application) != null;
	}

	public static Activity getFirstActivity(final Application application) throws NullPointerException {
		if (application == null) {
			throw new NullPointerException();
		}

		Activity firstActivity = null;

		ActivitiesList activitiesList = ServiceLoaderFactory.getServiceLoader().getService(ActivitiesList.class);
		ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);

		// The first match in the list's order wins; with no match or a missing service the result
		// is null, which also makes hasActivity false.
		if (am != null && activitiesList != null) {
			for (Activity activity : activitiesList.getActivities()) {
				if (application.equals(am.getApplication(activity))) {
					firstActivity = activity;
					break;
				}
			}
		}

		return firstActivity;
	}

	public static boolean isLauncher(final Application application) throws NullPointerException {
		if (application == null) {
			throw new NullPointerException();
		}

		boolean isLauncher = false;

		LaunchersList launchersList = ServiceLoaderFactory.getServiceLoader().getService(LaunchersList.class);
		ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);

		// An application counts as a launcher if any launcher activity in the list belongs to it.
		if (am != null && launchersList != null) {
			for (Activity activity : launchersList.getLaunchers()) {
				if (application.equals(am.getApplication(activity))) {
					isLauncher = true;
					break;
				}
			}
		}

		return isLauncher;
	}

	public static int countLaunchers() {
		int launcherCount = 0;
		LaunchersList launchersList = ServiceLoaderFactory.getServiceLoader().getService(LaunchersList.class);

		if (launchersList != null) {
			// Stays zero when the launchers list service is absent.
			launcherCount = launchersList.getLaunchers().length;
		}

		return launcherCount;
	}

	public static Application getApplication(final BackgroundService bg) throws IllegalArgumentException {
		return getApp(bg);
	}

	public static Application getApplication(final Activity activity) throws IllegalArgumentException {
		return getApp(activity);
	}

	private static Application getApp(final Object o) throws IllegalArgumentException {
		Application app = null;
		ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		// With no manager the result is null rather than an exception.
		if (am != null) {
			app = am.getApplication(o);
		}
		return app;
	}

	public static void setNextLauncher() {
		LaunchersList launchersList = ServiceLoaderFactory.getServiceLoader().getService(LaunchersList.class);
		ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		ActivitiesScheduler scheduler = ServiceLoaderFactory.getServiceLoader().getService(ActivitiesScheduler.class);
		
		// Without all three services, the scheduler's launcher is left unchanged.
		if (am == null || scheduler == null || launchersList == null) {
			return;
		}
		
		Application myApp = am.getCurrentApplication();
		for (Activity activity : launchersList.getLaunchers()) {
			// Owning applications are compared by reference. The first launcher not belonging to
			// the calling application is chosen; if every launcher is its own, nothing changes.
			if (am.getApplication(activity) != myApp) {
				scheduler.setLauncher(activity);
				return;
			}
		}
	}
	
	public static boolean isCurrentApplication(final Application app) {
		boolean isCurrent = false;
		
		ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);

		// A null argument or a missing manager gives false instead of throwing.
		if (am != null && app != null) {
			isCurrent = app.equals(am.getCurrentApplication());
		}
		return isCurrent;
	}
}
