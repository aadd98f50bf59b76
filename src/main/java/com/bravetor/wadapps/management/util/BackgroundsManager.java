/*
 * Starts the background services of an observed list while started, and keeps the running set in
 * step with the list as it changes. runningBackgrounds records every service given onStart, so
 * onStop goes only to those. Replacing the list or calling stop stops all running services and
 * detaches the observer. Calling start, or setting a list while started, starts every listed
 * service again.
 */
package com.bravetor.wadapps.management.util;

import ej.observable.Observer;
import ej.wadapps.app.BackgroundService;
import ej.wadapps.management.BackgroundServicesList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class BackgroundsManager implements Observer {
	private BackgroundServicesList backgroundsList;
	private final Collection<BackgroundService> runningBackgrounds;
	/**
	 * Toggled by start and stop; while false, no service is started.
	 */
	private boolean started;

	public BackgroundsManager() {
		this.runningBackgrounds = new ArrayList<BackgroundService>();
	}

	public synchronized void setBackgroundsList(BackgroundServicesList backgroundsList) {
		internalStop();
		this.backgroundsList = backgroundsList;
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
		final BackgroundServicesList backgroundsList = this.backgroundsList;
		// Needs both start and a list, and either call can come first.
		if (started && backgroundsList != null) {
			backgroundsList.addObserver(this);

			for (final BackgroundService background : backgroundsList.getBackgroundServices()) {
				start(background);
			}
		}
	}

	private void internalStop() {
		final BackgroundServicesList backgroundsList = this.backgroundsList;
		if (backgroundsList != null) {
			backgroundsList.deleteObserver(this);

			// Stops only the services this manager started, then clears the record so a later
			// start begins from empty.
			for (final BackgroundService background : this.runningBackgrounds) {
				background.onStop();
			}
			this.runningBackgrounds.clear();
		}
	}

	private void start(BackgroundService background) {
		background.onStart();
		this.runningBackgrounds.add(background);
	}

	@Override
	public synchronized void update() {
		// Requires a list to have been set. Starts listed services that are not yet running, but
		// only while started. Then stops every running service no longer in the list, matched with
		// equals, even while stopped.
		final BackgroundService[] backgroundServices = this.backgroundsList.getBackgroundServices();

		// Start background services
		for (final BackgroundService backgroundService : backgroundServices) {
			if (started && !this.runningBackgrounds.contains(backgroundService)) {
				start(backgroundService);
			}
		}

		// Stop background services
		for (final Iterator<BackgroundService> it = this.runningBackgrounds.iterator(); it.hasNext();) {
			final BackgroundService runningBackgroundService = it.next();
			if (!ArrayUtils.contains(backgroundServices, runningBackgroundService)) {
				// Removed from the record before onStop runs.
				it.remove();
				runningBackgroundService.onStop();
			}
		}
	}
}
