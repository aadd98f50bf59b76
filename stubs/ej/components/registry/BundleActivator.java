// Stand-in for the platform library (ej.components): a bundle, brought up in three steps and
// stopped.
package ej.components.registry;

public interface BundleActivator {

	enum State {
		Created, Started, Stopped
	}

	void initialize();

	void link();

	void start();

	void stop();
}
