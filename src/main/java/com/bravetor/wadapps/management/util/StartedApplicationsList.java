package com.bravetor.wadapps.management.util;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.observable.Observable;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationLifecycleListener;
import ej.wadapps.admin.ApplicationsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects of the started applications, in the order they were added. An object is dropped once its
 * application is no longer started. Observers are notified on every change.
 */
abstract class StartedApplicationsList<T> extends Observable implements ApplicationLifecycleListener {
	private final List<T> objects;

	StartedApplicationsList() {
		super();
		this.objects = new ArrayList<T>();

		final ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
		final ApplicationsManager applicationsManager = serviceLoader.getService(ApplicationsManager.class);
		applicationsManager.addApplicationLifecycleListener(this);
	}

	public void add(T object) {
		synchronized (this.objects) {
			this.objects.add(object);
		}

		setChanged();
		notifyObservers();
	}

	public void remove(T object) {
		synchronized (this.objects) {
			this.objects.remove(object);
		}

		setChanged();
		notifyObservers();
	}

	/**
	 * Returns a fresh array of the objects, in the given array if it is large enough.
	 */
	protected T[] toArray(T[] array) {
		synchronized (this.objects) {
			return this.objects.toArray(array);
		}
	}

	@Override
	public void stateChanged(Application source) {
		final boolean modified;
		synchronized (this.objects) {
			modified = ArrayUtils.cleanup(this.objects);
		}
		if (modified) {
			setChanged();
			notifyObservers();
		}
	}
}
