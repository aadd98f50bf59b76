/*
 * Keeps at most one activity on screen, fully destroys the one it replaces, and then schedules the
 * replaced activity's application to be stopped so that only the displayed application stays
 * running. show runs pause, stop and destroy on the previous activity, then create, start and
 * resume on the new one. The launcher recorded by setLauncher is what showLauncher and hide fall
 * back to. Two system properties can name an application and activity classes to show first. The
 * inner manager shows the first match once, checking whenever the observed activities list changes
 * or an application reaches INSTALLED.
 */
package com.bravetor.wadapps.management.util;

import com.bravetor.wadapps.kernel.ManagementListener;
import com.bravetor.wadapps.kernel.TrustService;

import ej.bon.Timer;
import ej.bon.TimerTask;
import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.observable.Observer;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationLifecycleListener;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.app.Activity;
import ej.wadapps.app.BackgroundService;
import ej.wadapps.management.ActivitiesList;
import ej.wadapps.management.ActivitiesScheduler;
import ej.wadapps.management.ApplicationMetadata;
import ej.wadapps.management.ApplicationMetadataProvider;
import ej.wadapps.management.BackgroundServicesList;
import ej.wadapps.management.LaunchersList;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivitiesSchedulerLowMemory implements ActivitiesScheduler, Observer, ApplicationLifecycleListener {
	private final Logger logger = Logger.getLogger(ActivitiesSchedulerLowMemory.class.getName());
	private ActivitiesList activitiesList;
	private Activity shownActivity;
	private Activity currentLauncher;
	/**
	 * Reads its target from system properties at construction, so the property values must be set
	 * before this scheduler is created.
	 */
	private final CurrentAppDisplayManager currentS3Application;

	/**
	 * Shows one activity chosen by system properties the first time it appears in the activities
	 * list, and never again. It reads the outer activitiesList, so setActivitiesList must run
	 * before the first update.
	 */
	private final class CurrentAppDisplayManager {

		private static final String S3_USER_CURRENT_APP = "s3.boot.current.app";
		private static final String S3_USER_CURRENT_ACTIVITIES = "s3.boot.current.activities";
		private final String applicationId;
		private final String activities;
		/**
		 * Set once a match has been shown and never reset.
		 */
		private boolean hasBeenShown;

		public CurrentAppDisplayManager() {
			super();
			this.applicationId = System.getProperty(S3_USER_CURRENT_APP, "");
			this.activities = System.getProperty(S3_USER_CURRENT_ACTIVITIES, "");
		}

		/**
		 * True whenever the activities property is non-empty, even after the activity was shown;
		 * setLauncher uses this to skip showing the launcher.
		 */
		public boolean hasActivityToDisplay() {
			return !this.activities.isEmpty();
		}

		public void update() {
			if (this.hasBeenShown) {
				return;
			}

			// Takes the first matching activity in list order and stops there, so only one
			// activity is ever shown this way.
			for (final Activity activity : ActivitiesSchedulerLowMemory.this.activitiesList.getActivities()) {
				if (this.isCurrentActivity(activity)) {
					ActivitiesSchedulerLowMemory.this.show(activity);
					this.hasBeenShown = true;
					return;
				}
			}
		}

		/**
		 * Matches when the activity's application identifier equals the application property and
		 * the activity class name occurs in the activities property. The class test is a substring
		 * search, so a property holding several class names matches any of them.
		 */
		private boolean isCurrentActivity(Activity activity) {
			if (activity == null) {
				return false;
			}

			// get application from activity
			final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
			final ApplicationsManager applicationManager = serviceLoader.getService(ApplicationsManager.class);
			final Application application = applicationManager.getApplication(activity);

			// check application identifier and activities
			if (application != null && this.applicationId.equals(application.getIdentifier())
					&& this.activities.contains(activity.getClass().getName())) {
				return true;
			}
			return false;
		}
	}

	public ActivitiesSchedulerLowMemory() {
		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final ApplicationsManager manager = serviceLoader.getService(ApplicationsManager.class);
		// Registered so that stateChanged can rerun update when an application changes state.
		manager.addApplicationLifecycleListener(this);
		this.currentS3Application = new CurrentAppDisplayManager();
	}

	/**
	 * Moves this observer from the previous list to the new one, so updates come only from the
	 * current list; the new list must be non-null.
	 */
	public void setActivitiesList(ActivitiesList activitiesList) {
		final ActivitiesList previousActivitiesList = this.activitiesList;
		if (previousActivitiesList != null) {
			previousActivitiesList.deleteObserver(this);
		}

		this.activitiesList = activitiesList;
		activitiesList.addObserver(this);
	}

	@Override
	public void setLauncher(Activity launcher) {
		this.logger.fine("Launcher set to " + getActivityName(launcher));

		// The launcher is shown right away only when no property-selected activity is configured;
		// otherwise it is just recorded and shown later through showLauncher or hide.
		if (launcher != null && !this.currentS3Application.hasActivityToDisplay()) {
			show(launcher);
		}

		// Compared by reference, so the management listener hears only about a different launcher,
		// including a change to null, which it receives as a null ID.
		final boolean changed = launcher != this.currentLauncher;
		this.currentLauncher = launcher;

		// Do we have a management listener?
		if (changed) {
			final ServiceLoader loader = ServiceLoaderFactory.getServiceLoader();
			final ManagementListener listener = loader.getService(ManagementListener.class);
			if (listener != null) {
				listener.launcherChanged(launcher == null ? null : launcher.getID());
			}
		}
	}

	@Override
	public Activity getLauncher() {
		return this.currentLauncher;
	}

	@Override
	public void showLauncher() {
		this.logger.fine("showLauncher()");
		// show(null) still tears down the current activity before throwing, so with no launcher
		// this leaves nothing shown and only logs a warning.
		try {
			show(this.currentLauncher);
		} catch (final NullPointerException e) {
			this.logger.warning("No more activity to show.");
		}
	}

	/**
	 * Does nothing when the same activity is already shown. Errors in the previous activity's
	 * teardown are logged and do not prevent the new one from being created. A null activity
	 * throws NullPointerException after the previous one is destroyed and shownActivity is
	 * cleared, and no application stop is scheduled on that path.
	 */
	@Override
	public synchronized void show(Activity activity) throws NullPointerException {
		if (this.logger.isLoggable(Level.FINE)) {
			this.logger.fine("Showing " + getActivityName(activity));
		}

		final Activity previousActivity = this.shownActivity;
		final boolean logFiner = this.logger.isLoggable(Level.FINER);
		final boolean logFinest = this.logger.isLoggable(Level.FINEST);
		if (previousActivity != null && activity != null && previousActivity.equals(activity)) {
			// already showing it
		} else {
			if (previousActivity != null) {
				try {
					if (logFiner) {
						this.logger.finer("Pausing    " + getActivityName(previousActivity));
					}
					previousActivity.onPause();

					if (logFiner) {
						this.logger.finer("Stopping   " + getActivityName(previousActivity));
					}
					previousActivity.onStop();

					if (logFiner) {
						this.logger.finer("Destroying " + getActivityName(previousActivity));
					}
					previousActivity.onDestroy();

					if (logFiner) {
						this.logger.finer("Destroyed " + getActivityName(previousActivity));
					}

				} catch (final Throwable t) {
					this.logger.log(Level.SEVERE, "Error hiding activity.", t);
				}
			}

			// Assigned before the new activity's callbacks run, so it already counts as shown
			// during onCreate through onResume.
			this.shownActivity = activity;

			if (activity == null) {
				throw new NullPointerException();
			}

			try {
				if (logFiner) {
					this.logger.finer("Creating " + getActivityName(activity));
				}
				activity.onCreate();

				if (logFiner) {
					this.logger.finer("Starting " + getActivityName(activity));
				}
				activity.onStart();

				if (logFiner) {
					this.logger.finer("Resuming " + getActivityName(activity));
				}
				activity.onResume();

				if (logFiner) {
					this.logger.finer("Resumed  " + getActivityName(activity));
				}

			} catch (final Throwable t) {
				this.logger.log(Level.SEVERE, "Error showing activity.", t);
				// A failed start leaves nothing shown; the previous application is then treated as
				// replaced by none and can still be stopped.
				this.shownActivity = null;
			}

			// Passes the current shownActivity, which is null after a failed start.
			if (previousActivity != null) {
				tryStopApplication(previousActivity, this.shownActivity);
			}
		}

		if (logFinest) {
			this.logger.finest("show OUT");
		}
	}

	/**
	 * Prefers the activity's ID. Without one, it builds a label such as "MainActivity from <app
	 * name>" from the simple class name and getApplicationName.
	 */
	static String getActivityName(Activity activity) {
		if (activity == null) {
			return null;
		}

		final String id = activity.getID();
		if (id != null) {
			return id;
		}

		return activity.getClass().getSimpleName() + " from " + getApplicationName(activity);
	}

	/**
	 * Falls back to "<unknown>" when there is no applications manager or the activity belongs to
	 * no application.
	 */
	static String getApplicationName(Activity activity) {
		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final ApplicationsManager am = serviceLoader.getService(ApplicationsManager.class);
		if (am != null) {
			final Application app = am.getApplication(activity);
			if (app != null) {
				return getApplicationName(app);
			}
		}

		return "<unknown>";
	}

	/**
	 * Uses the metadata's application identifier when a metadata provider and an entry exist;
	 * otherwise uses the application's own identifier.
	 */
	static String getApplicationName(Application application) {
		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final ApplicationMetadataProvider metadataProvider = serviceLoader
				.getService(ApplicationMetadataProvider.class);
		if (metadataProvider != null) {
			final ApplicationMetadata metadata = metadataProvider.getApplicationMetadata(application);
			if (metadata != null) {
				final String name = metadata.getApplicationIdentifier();
				if (name != null) {
					return name;
				}
			}
		}

		return application.getIdentifier();
	}

	/**
	 * Stops the previous application only when it differs from the new activity's application and
	 * is not a system app. It must also not own any registered launcher or any registered
	 * background service.
	 */
	private void tryStopApplication(final Activity fromActivity, Activity toActivity) {
		if (fromActivity != null) {
			final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
			final ApplicationsManager am = serviceLoader.getService(ApplicationsManager.class);
			if (am != null) {
				final Application fromApplication = fromActivity == null ? null
						: am.getApplication(fromActivity);
				final Application toApplication = toActivity == null ? null
						: am.getApplication(toActivity);
				final boolean logFiner = this.logger.isLoggable(Level.FINER);
				if (logFiner) {
					final String from = fromApplication == null ? null : fromApplication.getIdentifier();
					final String to = toApplication == null ? null : toApplication.getIdentifier();
					this.logger.finer("app: " + from + " --> " + to);
				}

				// If to application is not the same
				if (fromApplication != null && !fromApplication.equals(toApplication)) {
					if (!isSystemApp(fromApplication)) {
						if (!isLauncherApp(am, fromApplication)) {
							if (hasService(am, fromApplication)) { // fromApplication has a background service
								if (logFiner) {
									this.logger.finer(
											fromApplication.getIdentifier() + " not stopped, has background services, ");
								}
							} else {
								if (logFiner) {
									this.logger.finer("Scheduling stop of " + getApplicationName(fromApplication));
								}
								final Timer timer = ServiceLoaderFactory.getServiceLoader().getService(Timer.class);
								// Runs 200 ms later on the Timer service thread. The state and
								// the shown activity are checked again at that point, and
								// IllegalStateException is silently dropped.
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										try {
											final Activity shown = ActivitiesSchedulerLowMemory.this.shownActivity;
											// At run time the application must still be STARTED
											// and must not own whatever activity is shown by then,
											// so switching back to it within 200 ms keeps it
											// running.
											if (fromApplication.getState() == Application.State.STARTED
													&& (shown == null || !fromApplication.equals(am.getApplication(shown)))) {
												fromApplication.stop();
											}
										} catch (final IllegalStateException e) {
										} catch (final SecurityException | ApplicationOperationException e) {
											Logger.getLogger(ActivitiesScheduler.class.getName()).log(Level.SEVERE, "",
													e);
										}
									}
								}, 200L);
							}
						} else {
							if (logFiner) {
								this.logger.finer(fromApplication.getIdentifier() + " not stopped, is a Launcher");
							}
						}
					} else {
						if (logFiner) {
							this.logger.finer(fromApplication.getIdentifier() + " not stopped, is a SystemApp");
						}
					}
				}
			}
		}
	}

	/**
	 * True when any launcher from the LaunchersList service belongs to the application; false when
	 * that service is absent.
	 */
	private boolean isLauncherApp(final ApplicationsManager am, final Application application) {
		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final LaunchersList launchersList = serviceLoader.getService(LaunchersList.class);
		if (launchersList != null) {
			for (final Activity activity : launchersList.getLaunchers()) {
				if (am.getApplication(activity).equals(application)) {
					return true;
				}
			}
			return false;

		} else { // no launchers list
			return false;
		}
	}

	/**
	 * Same test over the BackgroundServicesList service, so an application keeps running while it
	 * owns a registered background service.
	 */
	private boolean hasService(final ApplicationsManager am, final Application application) {
		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final BackgroundServicesList backgroundServicesList = serviceLoader.getService(BackgroundServicesList.class);
		if (backgroundServicesList != null) {
			for (final BackgroundService backgroundService : backgroundServicesList.getBackgroundServices()) {
				if (am.getApplication(backgroundService).equals(application)) {
					return true;
				}
			}
			return false;

		} else { // no background services
			return false;
		}
	}

	/**
	 * Delegates to the TrustService; without that service, no application counts as a system app.
	 */
	private boolean isSystemApp(final Application application) {
		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final TrustService trustService = serviceLoader.getService(TrustService.class);
		if (trustService != null) {
			return trustService.isSystemApp(application);
		} else {
			// no trust service
			return false;
		}
	}

	@Override
	public void hide(Activity activity) {
		if (this.logger.isLoggable(Level.FINE)) {
			this.logger.fine("Hiding: " + getActivityName(activity));
		}

		// Only the activity currently shown is hidden, by showing the launcher in its place;
		// hiding any other activity does nothing.
		if (activity.equals(this.shownActivity)) {
			hideShownActivity();
		}
	}

	private void hideShownActivity() {
		if (this.logger.isLoggable(Level.FINER)) {
			this.logger.finer("hideShownActivity()");
		}

		showLauncher();
	}

	/**
	 * Called by the observed activities list. The listing runs only at FINER, and the
	 * property-selected activity is searched for on every call until it has been shown.
	 */
	@Override
	public void update() {
		if (this.logger.isLoggable(Level.FINER)) {
			final Activity[] activities = this.activitiesList.getActivities();

			this.logger.finer("Activities list updated.");
			this.logger.finer("Activities[] = {");
			for (final Activity activity : activities) {
				this.logger.finer("    " + getActivityName(activity) + ",");
			}
			this.logger.finer("}");
		}

		this.currentS3Application.update();
	}

	/**
	 * Only the INSTALLED state triggers a recheck of the activities list.
	 */
	@Override
	public void stateChanged(Application application) {
		if (application.getState().equals(Application.State.INSTALLED)) {
			update();
		}
	}
}
