// Stand-in for the platform library (ej.wadapps.management): the notifications of the
// applications.
package ej.wadapps.management;

import ej.wadapps.app.Notification;

public interface NotificationsManager {

	void notify(Notification notification);

	void cancel(String tag);

	void cancelAll();

	Notification[] getNotifications();
}
