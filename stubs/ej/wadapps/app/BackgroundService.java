// Stand-in for the platform library (ej.wadapps.app): a service of an application that runs in
// the background.
package ej.wadapps.app;

public interface BackgroundService {

	void onStart();

	void onStop();
}
