// Stand-in for the platform library (ej.wadapps.admin): installs and lists the applications.
package ej.wadapps.admin;

import java.io.InputStream;

public interface ApplicationsManager {

	Application[] getInstalledApplications();

	/**
	 * Installs a JAR whose manifest attribute Feature-Entry-Point names its entry point.
	 */
	Application install(InputStream binary, String identifier, String version) throws ApplicationOperationException;

	/** Installs, starts, stops and uninstalls the binary. */
	void execute(InputStream binary) throws ApplicationOperationException;

	/**
	 * @return the application that owns the object while it is started, else null.
	 */
	Application getApplication(Object object);

	/**
	 * @return the application of the calling context, null in the kernel.
	 */
	Application getCurrentApplication();

	void addApplicationLifecycleListener(ApplicationLifecycleListener listener);

	void removeApplicationLifecycleListener(ApplicationLifecycleListener listener);
}
