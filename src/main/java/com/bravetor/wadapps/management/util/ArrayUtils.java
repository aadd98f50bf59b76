/*
 * Static helpers for membership tests on arrays and for dropping collection elements whose owning
 * application is not running.
 */
package com.bravetor.wadapps.management.util;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

import java.util.Collection;
import java.util.Iterator;

class ArrayUtils {
	private ArrayUtils() {
	}

	/**
	 * Compares with object.equals, so object must be non-null, while null array elements are fine.
	 */
	public static <T> boolean contains(T[] objects, T object) {
		for (final T o : objects) {
			if (object.equals(o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes through the iterator every element with no application or with an application not in
	 * STARTED state, printing each removal. Returns true if anything was removed.
	 */
	public static boolean cleanup(Collection<?> collection) {
		final ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		final Iterator<?> iterator = collection.iterator();
		boolean modified = false;
		while (iterator.hasNext()) {
			final Object o = iterator.next();
			final Application app = am.getApplication(o);
			// remove if this object has no application or if application has been stopped
			if (app == null || app.getState() != Application.State.STARTED) {
				System.out.println("ArrayUtils.cleanup() removed=" + o);
				iterator.remove();
				modified = true;
			}
		}
		return modified;
	}
}
