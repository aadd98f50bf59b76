// Stand-in for the platform library (ej.wadapps.admin): the applications manager over the kernel
// (ej.kf); the applications are the loaded features.
package ej.wadapps.admin;

import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.IncompatibleFeatureException;
import ej.kf.Kernel;
import ej.kf.Module;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class KernelApplicationsManager implements ApplicationsManager, FeatureStateListener {

	private static final AtomicInteger EXECUTIONS = new AtomicInteger();

	private final List<ApplicationLifecycleListener> listeners = new CopyOnWriteArrayList<>();

	public KernelApplicationsManager() {
		Kernel.addFeatureStateListener(this);
	}

	@Override
	public Application[] getInstalledApplications() {
		Feature[] features = Kernel.getAllLoadedFeatures();
		Application[] applications = new Application[features.length];
		for (int i = 0; i < features.length; i++) {
			applications[i] = Application.of(features[i]);
		}
		return applications;
	}

	@Override
	public Application install(InputStream binary, String identifier, String version)
			throws ApplicationOperationException {
		for (Feature feature : Kernel.getAllLoadedFeatures()) {
			if (feature.getName().equals(identifier)) {
				throw new ApplicationOperationException(identifier + " is already installed", null);
			}
		}
		try {
			return Application.of(Kernel.install(binary, identifier, version));
		} catch (IncompatibleFeatureException e) {
			throw new ApplicationOperationException(e.getMessage(), e);
		}
	}

	@Override
	public void execute(InputStream binary) throws ApplicationOperationException {
		Application application = install(binary, "execute-" + EXECUTIONS.incrementAndGet(), "");
		try {
			application.start();
		} finally {
			if (application.getState() == Application.State.STARTED) {
				application.stop();
			}
			application.uninstall();
		}
	}

	@Override
	public Application getApplication(Object object) {
		Module owner = Kernel.getOwner(object);
		if (owner instanceof Feature && ((Feature) owner).getState() == Feature.State.STARTED) {
			return Application.of((Feature) owner);
		}
		return null;
	}

	@Override
	public Application getCurrentApplication() {
		Module context = Kernel.getContextOwner();
		return context instanceof Feature ? Application.of((Feature) context) : null;
	}

	@Override
	public void addApplicationLifecycleListener(ApplicationLifecycleListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeApplicationLifecycleListener(ApplicationLifecycleListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void stateChanged(Feature feature, Feature.State previousState) {
		Application application = Application.of(feature);
		for (ApplicationLifecycleListener listener : this.listeners) {
			listener.stateChanged(application);
		}
	}
}
