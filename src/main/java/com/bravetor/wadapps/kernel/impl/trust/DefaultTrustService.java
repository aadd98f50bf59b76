/*
 * Classifies applications by name: a name beginning with the fixed prefix marks a system app, and
 * trusted means exactly system here. Residency is checked against the features loaded when the
 * service is built, so features loaded later never count as resident. The Application methods call
 * Kernel.enter() first; the Feature methods do not.
 */
package com.bravetor.wadapps.kernel.impl.trust;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.wadapps.admin.Application;

/**
 * Dummy implementation of trust service.
 */
public class DefaultTrustService implements KernelTrustService { 

    /**
     * Prefix used for system applications.
     */
    private static final String PREFIX = "WADAPPS"; //$NON-NLS-1$

    /** applications already loaded when this service is created. */
    private final Feature[] residentApps;
 
    public DefaultTrustService() {
        // The snapshot is taken once, so create this service after the resident features are
        // loaded.
        residentApps = Kernel.getAllLoadedFeatures();
    }

    @Override
    public boolean isSystemApp(Application application) {
        Kernel.enter();
        return application.getIdentifier().startsWith(PREFIX);
    }

    public boolean isTrusted(Application application) {
        Kernel.enter();
        // in this default implementation, an application is either a system application, either background.
        return isSystemApp(application);
    }

    public boolean isResident(Application application) {
        Kernel.enter();
        for (Feature app : residentApps) {
            // Residents are matched by name against the application identifier, unlike
            // isResidentApp, which compares Feature objects.
            if (app.getName().equals(application.getIdentifier()))
                return true;
        }
        return false;
    }

    @Override
    public Feature findResidentApp(String appName) {
        for (Feature app : residentApps) {
            if (app.getName().equals(appName)) {
                return app;
            }
        }
        // Null when no resident has this name, including after a later load.
        return null;
    }

    @Override
    public boolean isSystemApp(Feature feature) {
        return (feature.getName().startsWith(PREFIX));
    }

    @Override
    public boolean isTrustedApp(Feature feature) {
    	return isSystemApp(feature);
    }

	@Override
	public boolean isResidentApp(Feature app) {
		for (Feature resident : residentApps) {
            if (resident.equals(app))
                return true;
        }
		return false;
	}
}
