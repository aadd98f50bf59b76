package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.components.registry.BundleActivator;
import ej.rcommand.RemoteCommandManager;

/**
 * Registers the Wadapps remote commands to the feature's {@link RemoteCommandManager}, which serves
 * them while the feature runs.
 */
public class WadappsRcommandActivator implements BundleActivator {

	private RemoteCommandManager commandManager;

	@Override
	public void initialize() {
		// Nothing to create.
	}

	@Override
	public void link() {
		this.commandManager = ServiceLoaderFactory.getServiceLoader().getService(RemoteCommandManager.class);
		WadappsCommands.registerCommands(this.commandManager);
	}

	@Override
	public void start() {
		this.commandManager.start();
	}

	@Override
	public void stop() {
		this.commandManager.stop();
	}
}
