package com.bravetor.wadapps.kernel;

/**
 * Told by the management feature of its services and of the launcher.
 */
public interface ManagementListener {

	/**
	 * Invoked once the management services are registered.
	 */
	void servicesRegistered();

	/**
	 * Invoked once the management services are unregistered.
	 */
	void servicesUnregistered();

	/**
	 * Invoked when the launcher changes.
	 * @param identifier The ID of the new launcher activity, {@code null} if there is none.
	 */
	void launcherChanged(String identifier);
}
