package com.bravetor.wadapps.kernel.impl;

import ej.components.registry.impl.FileRegistry;
import ej.kf.Kernel;
import ej.kf.Module;

import java.io.IOException;
import java.io.InputStream;

/** FileRegistry implementation for KF, based on the context owner's bundles resource. */
public class FileRegistryKF extends FileRegistry {

	/** Creates the registry from initialization resources. */
	public FileRegistryKF() {
		super(getExpectedFileFromContext());
	}

	/**
	 * The resource is derived from the context owner's name. For example, a module named "app"
	 * needs "/properties/app.services.bundles".
	 */
	private static String getExpectedFileFromContext() {
		Module module = Kernel.getContextOwner();
		if (module != null) {
			String name = module.getName();
			String file = "/properties/" + name + ".services.bundles";
			// The stream is opened only to test whether the resource exists, and
			// try-with-resources closes it.
			try (InputStream stream = FileRegistryKF.class.getResourceAsStream(file);) {
				if (stream != null) {
					return file;
				}
			} catch (IOException e) {
				// nothing
			}
			// A missing resource fails here. With no context owner, an IllegalStateException is
			// thrown instead.
			throw new IllegalArgumentException("Missing resource: " + file);
		} else {
			throw new IllegalStateException();
		}
	}

}
