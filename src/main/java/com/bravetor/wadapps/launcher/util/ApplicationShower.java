/*
 * Shows an application's first activity at once, or as soon as one is registered for it. show(int)
 * subscribes to lifecycle changes and to the activities list, then looks for an activity. If none
 * exists yet, it schedules a timer task that ends the wait. update() rescans on each change of the
 * activities list. waitedApplication is the shared state, guarded by this object's lock, and null
 * means the wait is over.
 */
package com.bravetor.wadapps.launcher.util;

import ej.bon.Timer;
import ej.bon.TimerTask;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.observable.Observer;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationLifecycleListener;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.app.Activity;
import ej.wadapps.management.ActivitiesList;
import ej.wadapps.management.ActivitiesScheduler;

/**
 * Shows the first activity of an application, waiting for it to be registered if it is not available yet.
 */
class ApplicationShower implements ApplicationLifecycleListener, Observer {
	
	/**
	 * Both may be null if the service is absent; every use checks for that.
	 */
	private final ApplicationsManager admin;
	private final ActivitiesList activitiesList;

	/**
	 * Set to null by cleanup(), so callbacks arriving later do nothing.
	 */
	private Application waitedApplication;
	/**
	 * Stays null when an activity is found at once or no Timer service exists; the wait then ends
	 * only through a lifecycle change or a matching activity.
	 */
	private TimerTask task;
	
	public ApplicationShower(Application application) {
		this.waitedApplication = application;
		this.admin = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		this.activitiesList = ServiceLoaderFactory.getServiceLoader().getService(ActivitiesList.class);
	}

	public void show(final int timeout) {
		// Subscribing before the first lookup lets an activity added just after the check still
		// reach update().
		if (admin != null) {
			admin.addApplicationLifecycleListener(this);
		}
		if (activitiesList != null) {
			activitiesList.addObserver(this);
		}
		Activity activity = null;
		synchronized (this) {
			if (waitedApplication != null) {
				activity = LauncherHelper.getFirstActivity(waitedApplication);
				if (activity != null) {
					cleanup();
				} else {
					Timer timer = ServiceLoaderFactory.getServiceLoader().getService(Timer.class, Timer.class);
					if (timer != null) {
						task = new TimerTask() {
							@Override
							public void run() {
								cleanup();
							}
						};
						timer.schedule(task, timeout);
					}
				}
			}
		}
		show(activity);
	}

	@Override
	public void stateChanged(Application application) {
		if (application.equals(waitedApplication)) {
			Application.State state = application.getState();
			// INSTALLED (not running) or UNINSTALLED means no activity is expected, so the wait
			// ends without showing anything.
			if (state == Application.State.INSTALLED || state == Application.State.UNINSTALLED) {
				cleanup();
			}
		}
	}

	private void cleanup() {
		synchronized (this) {
			this.waitedApplication = null;
		}
		if (admin != null) {
			admin.removeApplicationLifecycleListener(this);
		}
		if (activitiesList != null) {
			activitiesList.deleteObserver(this);
		}
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void update() {
		Activity activity = null;

		synchronized (this) {
			if (waitedApplication != null && admin != null) {

				for (Activity act : activitiesList.getActivities()) {
					if (waitedApplication.equals(admin.getApplication(act))) {
						cleanup();
						activity = act;
						break;
					}
				}
			}
		}
		// Runs outside the lock; a null activity makes this a no-op.
		show(activity);
	}
	
	private void show (final Activity activity) {
		if (activity != null) {
			ActivitiesScheduler activitiesScheduler = ServiceLoaderFactory.getServiceLoader().getService(ActivitiesScheduler.class);
			if (activitiesScheduler != null)
				activitiesScheduler.show(activity);
		}
	}
}
