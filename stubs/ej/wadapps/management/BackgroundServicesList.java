// Stand-in for the platform library (ej.wadapps.management): the background services of the
// applications.
package ej.wadapps.management;

import ej.observable.Observer;
import ej.wadapps.app.BackgroundService;

public interface BackgroundServicesList {

	BackgroundService[] getBackgroundServices();

	void add(BackgroundService backgroundService);

	void remove(BackgroundService backgroundService);

	void addObserver(Observer observer);

	void deleteObserver(Observer observer);
}
