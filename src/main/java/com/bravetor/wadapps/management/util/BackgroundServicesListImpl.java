/*
 * Lists the background services of started applications; getBackgroundServices copies them into a
 * new array in insertion order, so later adds or removals leave it untouched.
 */
package com.bravetor.wadapps.management.util;

import ej.wadapps.app.BackgroundService;
import ej.wadapps.management.BackgroundServicesList;

/**
 * The background services of the started applications.
 */
public class BackgroundServicesListImpl extends StartedApplicationsList<BackgroundService>
		implements BackgroundServicesList {

	@Override
	public BackgroundService[] getBackgroundServices() {
		return toArray(new BackgroundService[0]);
	}
}
