// Stand-in for the platform library (ej.wadapps.app): a notification of an application.
package ej.wadapps.app;

public interface Notification {

	String getTag();
}
