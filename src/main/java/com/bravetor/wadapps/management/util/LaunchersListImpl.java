/*
 * Lists the launcher activities of started applications; getLaunchers copies them into a new
 * array, so later changes leave it untouched.
 */
package com.bravetor.wadapps.management.util;

import ej.wadapps.app.Activity;
import ej.wadapps.management.LaunchersList;

/**
 * The launchers of the started applications.
 */
public class LaunchersListImpl extends StartedApplicationsList<Activity> implements LaunchersList {

	@Override
	public Activity[] getLaunchers() {
		return toArray(new Activity[0]);
	}
}
