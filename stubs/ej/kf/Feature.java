// Stand-in for the device's virtual machine (ej.kf): a resident feature or an installed JAR
// application, started and stopped through its entry point.
package ej.kf;

import java.net.URLClassLoader;

/**
 * A feature runs its entry point in its own context. A stopped feature restarts afresh, with a new
 * entry point.
 */
public final class Feature extends Module {

	public enum State {
		INSTALLED, STARTED, UNINSTALLED
	}

	private final String version;
	final ClassLoader loader;
	private final String entryPointClass;
	private State state = State.INSTALLED;
	private FeatureEntryPoint entryPoint;

	Feature(String name, String version, ClassLoader loader, String entryPointClass) {
		super(name);
		this.version = version;
		this.loader = loader;
		this.entryPointClass = entryPointClass;
	}

	public State getState() {
		return this.state;
	}

	public String getVersion() {
		return this.version;
	}

	/**
	 * Creates the entry point and runs its start() in this feature's context, in the calling
	 * thread.
	 *
	 * @throws IllegalStateException
	 *             if the feature is not installed.
	 */
	public void start() {
		if (this.state != State.INSTALLED) {
			throw new IllegalStateException(getName() + " is " + this.state);
		}
		setState(State.STARTED);
		Module caller = Kernel.switchContext(this);
		try {
			this.entryPoint = (FeatureEntryPoint) Class.forName(this.entryPointClass, true, this.loader)
					.getDeclaredConstructor().newInstance();
			this.entryPoint.start();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			Kernel.switchContext(caller);
		}
	}

	/**
	 * Runs the entry point's stop() in this feature's context, then puts the feature back in the
	 * installed state.
	 *
	 * @throws IllegalStateException
	 *             if the feature is not started.
	 */
	public void stop() {
		if (this.state != State.STARTED) {
			throw new IllegalStateException(getName() + " is " + this.state);
		}
		Module caller = Kernel.switchContext(this);
		try {
			if (this.entryPoint != null) {
				this.entryPoint.stop();
			}
		} finally {
			Kernel.switchContext(caller);
			this.entryPoint = null;
			setState(State.INSTALLED);
		}
	}

	void uninstalled() throws java.io.IOException {
		setState(State.UNINSTALLED);
		if (this.loader instanceof URLClassLoader) {
			((URLClassLoader) this.loader).close();
		}
	}

	private void setState(State newState) {
		State previousState = this.state;
		this.state = newState;
		Kernel.stateChanged(this, previousState);
	}
}
