/*
 * Lists the activities of started applications; getActivities copies them into a new array, so
 * later changes leave it untouched.
 */
package com.bravetor.wadapps.management.util;

import ej.wadapps.app.Activity;
import ej.wadapps.management.ActivitiesList;

/**
 * The activities of the started applications.
 */
public class ActivitiesListImpl extends StartedApplicationsList<Activity> implements ActivitiesList {

	@Override
	public Activity[] getActivities() {
		return toArray(new Activity[0]);
	}
}
