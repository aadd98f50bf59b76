// Stand-in for the platform library (ej.wadapps.admin): told of every state change of an
// application.
package ej.wadapps.admin;

public interface ApplicationLifecycleListener {

	void stateChanged(Application application);
}
