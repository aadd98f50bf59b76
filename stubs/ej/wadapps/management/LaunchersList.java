// Stand-in for the platform library (ej.wadapps.management): the launcher activities of the
// applications.
package ej.wadapps.management;

import ej.observable.Observer;
import ej.wadapps.app.Activity;

public interface LaunchersList {

	Activity[] getLaunchers();

	void add(Activity launcher);

	void remove(Activity launcher);

	void addObserver(Observer observer);

	void deleteObserver(Observer observer);
}
