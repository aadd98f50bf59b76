/*
 * Picks the first launcher of an observed launchers list and hands it to an activities scheduler,
 * which holds the current launcher. The scheduler must be set before start, setLaunchersList or
 * any update, since stopping and starting both call it. Stopping or replacing the list clears the
 * scheduler's launcher with null and detaches the observer. A later start picks the first launcher
 * again.
 */
package com.bravetor.wadapps.management.util;

import ej.observable.Observer;
import ej.wadapps.app.Activity;
import ej.wadapps.management.ActivitiesScheduler;
import ej.wadapps.management.LaunchersList;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LaunchersManager implements Observer {
	private LaunchersList launchersList;
	private ActivitiesScheduler activitiesScheduler;
	private boolean started;

	public LaunchersManager() {
		super();
	}

	/**
	 * Refused with IllegalStateException once started, so the scheduler cannot change under a
	 * running manager.
	 */
	public synchronized void setActivitiesScheduler(ActivitiesScheduler activitiesScheduler)
			throws IllegalStateException {
		if (this.started) {
			throw new IllegalStateException();
		}
		this.activitiesScheduler = activitiesScheduler;
	}

	public synchronized void setLaunchersList(LaunchersList launchersList) {
		internalStop();
		this.launchersList = launchersList;
		internalStart();
	}

	public synchronized void start() {
		this.started = true;
		internalStart();
	}

	public synchronized void stop() {
		this.started = false;
		internalStop();
	}

	private void internalStart() {
		final LaunchersList launchersList = this.launchersList;
		if (started && launchersList != null) {
			launchersList.addObserver(this);
			startFirstLauncher(launchersList);
		}
	}

	/**
	 * Always uses index 0; with an empty list the launcher stays unset and only a FINE log line is
	 * written.
	 */
	private void startFirstLauncher(LaunchersList launchersList) {
		final Activity[] launchers = launchersList.getLaunchers();
		if (launchers.length >= 1) {
			startCurrentLauncher(launchers[0]);
		} else {
			Logger.getLogger(LaunchersManager.class.getName()).log(Level.FINE, "No registered launcher!");
		}
	}

	private void internalStop() {
		// Clears the scheduler's launcher even when the manager was never started.
		stopCurrentLauncher();
		final LaunchersList launchersList = this.launchersList;
		if (launchersList != null) {
			launchersList.deleteObserver(this);
		}
	}

	private void startCurrentLauncher(Activity launcher) {
		this.activitiesScheduler.setLauncher(launcher);
	}

	private void stopCurrentLauncher() {
		this.activitiesScheduler.setLauncher(null);
	}

	/**
	 * Removal is detected by reference. For example, if launchers [A, B] become [B] while A is
	 * current, A is cleared and B, now first, becomes the launcher.
	 */
	@Override
	public synchronized void update() {
		final Activity[] launchers = this.launchersList.getLaunchers();

		final Activity currentLauncher = this.activitiesScheduler.getLauncher();

		// Check current launcher still exists
		if (currentLauncher != null && !contains(launchers, currentLauncher)) {
			stopCurrentLauncher();
		}

		// Reads the launcher again, so a launcher just removed is replaced in this same update.
		if (this.activitiesScheduler.getLauncher() == null) {
			startFirstLauncher(this.launchersList);
		}
	}

	private boolean contains(Activity[] activities, Activity activity) {
		for (final Activity candidate : activities) {
			if (candidate == activity) {
				return true;
			}
		}
		return false;
	}
}
