package com.bravetor.wadapps.kernel.impl;

import ej.wadapps.management.ApplicationMetadataProvider;

/**
 * Starts the kernel and the applications on the device.
 */
public class KernelStartup extends AbstractKernelStartup {

	public static void main(String[] args) {
		new KernelStartup().run();
	}

	@Override
	protected void registerAdditionalKernelServices() {
		registerKernelToSharedRegistry(ApplicationMetadataProvider.class);
	}
}
