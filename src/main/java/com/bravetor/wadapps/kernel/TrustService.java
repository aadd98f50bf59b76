package com.bravetor.wadapps.kernel;

import ej.wadapps.admin.Application;

/**
 * Tells which applications are system or resident applications.
 */
public interface TrustService {

	/**
	 * Test if an application is a system application.
	 * @param application The application to test
	 * @return {@code true} if the application is a system application {@code false} otherwise
	 */
	boolean isSystemApp(Application application);

	/**
	 * Test if an application is a resident application.
	 * @param application The application to test
	 * @return {@code true} if it is a resident application, {@code false} otherwise
	 */
	boolean isResident(Application application);
}
