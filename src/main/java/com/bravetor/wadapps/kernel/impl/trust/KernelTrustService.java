package com.bravetor.wadapps.kernel.impl.trust;

import com.bravetor.wadapps.kernel.TrustService;

import ej.kf.Feature;

public interface KernelTrustService extends TrustService {

	/**
	 * Find a registered application by name.
	 * @param name The name of the application
	 * @return The Feature. {@code null} if not found.
	 */
	Feature findResidentApp(String name);

	/**
	 * Test if an application is a system application.
	 * @param app The system application to test
	 * @return {@code true} if the application is a system application {@code false} otherwise
	 */
	 boolean isSystemApp(Feature app);
	 /**
	  * Test if an application is a resident application.
	  * @param app The application to test
	  * @return {@code true} if it is a resident application, {@code false} otherwise
	  */
	 boolean isResidentApp(Feature app);
	 
	 /**
	  * Test if an application is trusted.
	  * @param feature The application to test
	  * @return {@code true} if the application is trusted, {@code false} otherwise.
	  */
	 boolean isTrustedApp(Feature feature);
}
