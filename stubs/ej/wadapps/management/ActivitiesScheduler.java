// Stand-in for the platform library (ej.wadapps.management): shows the activities.
package ej.wadapps.management;

import ej.wadapps.app.Activity;

public interface ActivitiesScheduler {

	void show(Activity activity);

	void hide(Activity activity);

	void showLauncher();

	void setLauncher(Activity launcher);

	Activity getLauncher();
}
