// Stand-in for the platform library (ej.wadapps.admin): an application is a feature loaded in the
// kernel (ej.kf); its identifier is the feature's name. There is one Application per feature.
package ej.wadapps.admin;

import ej.kf.Feature;
import ej.kf.Kernel;

import java.util.Map;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public final class Application {

	public enum State {
		INSTALLED, STARTED, UNINSTALLED
	}

	private static final Map<Feature, Application> APPLICATIONS = new HashMap<>();

	private final Feature feature;

	private Application(Feature feature) {
		this.feature = feature;
	}

	static synchronized Application of(Feature feature) {
		return APPLICATIONS.computeIfAbsent(feature, Application::new);
	}

	public String getIdentifier() {
		return this.feature.getName();
	}

	public String getVersion() {
		return this.feature.getVersion();
	}

	public State getState() {
		return State.valueOf(this.feature.getState().name());
	}

	/**
	 * @throws IllegalStateException
	 *             if the application is not installed.
	 * @throws ApplicationOperationException
	 *             if the application fails to start.
	 */
	public void start() throws ApplicationOperationException {
		try {
			this.feature.start();
		} catch (IllegalStateException e) {
			if (e.getCause() != null) {
				throw new ApplicationOperationException(getIdentifier() + " cannot start", e.getCause());
			}
			throw e;
		} catch (RuntimeException e) {
			throw new ApplicationOperationException(getIdentifier() + " failed to start: " + e, e);
		}
	}

	public void start(IProgressMonitor monitor) throws ApplicationOperationException {
		start();
	}

	/**
	 * @throws IllegalStateException
	 *             if the application is not started.
	 */
	public void stop() throws ApplicationOperationException {
		this.feature.stop();
	}

	/**
	 * @throws IllegalStateException
	 *             if the application is not in the installed state.
	 */
	public void uninstall() throws ApplicationOperationException {
		Kernel.uninstall(this.feature);
	}
}
