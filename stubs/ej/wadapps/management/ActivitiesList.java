// Stand-in for the platform library (ej.wadapps.management): the activities of the applications.
package ej.wadapps.management;

import ej.observable.Observer;
import ej.wadapps.app.Activity;

public interface ActivitiesList {

	Activity[] getActivities();

	void add(Activity activity);

	void remove(Activity activity);

	void addObserver(Observer observer);

	void deleteObserver(Observer observer);
}
