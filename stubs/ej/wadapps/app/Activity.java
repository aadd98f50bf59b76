// Stand-in for the platform library (ej.wadapps.app): a screen of an application.
package ej.wadapps.app;

public interface Activity {

	String getID();

	void onCreate();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
