/*
 * Assembles the service loaders for the current context: kernel mode reads the kernel services
 * file, while a feature reads its own properties file and the component registry. Both cases then
 * add the shared registry and the system properties loaders.
 */
package com.bravetor.wadapps.kernel.impl;

import ej.components.dependencyinjection.CompositeServiceLoader;
import ej.components.dependencyinjection.FilePropertiesServiceLoader;
import ej.components.dependencyinjection.RegistryServiceLoader;
import ej.components.dependencyinjection.SystemPropertiesServiceLoader;
import ej.kf.Kernel;
import ej.wadapps.registry.SharedRegistryFactory;

/**
 * Composite {@link ServiceLoader} implementation for Kernel in Kernel mode and in Features.
 */
public class KFServiceLoader extends CompositeServiceLoader {

	/**
	 * Constructor.
	 */
	public KFServiceLoader() {
		super(Kernel.isInKernelMode() ? 3 : 5);
		if (Kernel.isInKernelMode()) {
			addServiceLoader(new FilePropertiesServiceLoader("/properties/kernel.services"));
		} else {
			// The context owner's name selects the per-feature file; for example, a feature named
			// "app" reads "/properties/app.services.system.properties".
			String name = Kernel.getContextOwner().getName();
			addServiceLoader(new FilePropertiesServiceLoader("/properties/" + name + ".services.system.properties"));
			addServiceLoader(new RegistryServiceLoader());
		}
		addServiceLoader(SharedRegistryFactory.getSharedRegistry());
		addServiceLoader(new SystemPropertiesServiceLoader());
	}

}
