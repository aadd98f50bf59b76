/*
 * Holds posted notifications keyed by tag and notifies observers after every change. It listens to
 * application lifecycle events, and when an application reaches INSTALLED it drops notifications
 * whose applications are not running.
 */
package com.bravetor.wadapps.management.util;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.observable.Observable;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationLifecycleListener;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.app.Notification;
import ej.wadapps.management.NotificationsManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationsManagerImpl extends Observable
		implements
			NotificationsManager,
			ApplicationLifecycleListener {
	/**
	 * One entry per tag, so a second notification with the same tag replaces the first.
	 */
	private final Map<String, Notification> notifications;

	public NotificationsManagerImpl() {
		super();
		this.notifications = new HashMap<String, Notification>();

		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final ApplicationsManager applicationsManager = serviceLoader.getService(ApplicationsManager.class);
		applicationsManager.addApplicationLifecycleListener(this);
	}

	@Override
	public void notify(Notification notification) {
		final String tag = notification.getTag();
		this.notifications.put(tag, notification);

		// Observers are notified even when nothing changed, for example when cancelling an unknown
		// tag.
		setChanged();
		notifyObservers();
	}

	@Override
	public void cancel(String tag) {
		this.notifications.remove(tag);

		setChanged();
		notifyObservers();
	}

	@Override
	public void cancelAll() {
		this.notifications.clear();

		setChanged();
		notifyObservers();
	}

	@Override
	public Notification[] getNotifications() {
		final Collection<Notification> values = this.notifications.values();
		// Returns a new array snapshot in the map's iteration order, which HashMap does not
		// define.
		return values.toArray(new Notification[values.size()]);
	}

	@Override
	public void stateChanged(Application source) {
		// Remove all the notifications of the removed application
		if (source.getState() == Application.State.INSTALLED) {
			// Sweeps all notifications, not only those of source. Any whose application is missing
			// or not STARTED is removed through the key iterator, which is allowed while iterating
			// the map.
			final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
			final ApplicationsManager applicationsManager = serviceLoader.getService(ApplicationsManager.class);

			final Iterator<String> iterator = this.notifications.keySet().iterator();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				final Notification notification = this.notifications.get(key);
				final Application application = applicationsManager.getApplication(notification);
				if (application == null || application.getState() != Application.State.STARTED) {
					iterator.remove();
				}
			}

			setChanged();
			notifyObservers();
		}
	}
}
