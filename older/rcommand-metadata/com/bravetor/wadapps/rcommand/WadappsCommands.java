package com.bravetor.wadapps.rcommand;

import ej.rcommand.RemoteCommandManager;

/**
 * Helper to easily register all wadapps remote commands to a {@link RemoteCommandManager}.
 */
public class WadappsCommands {

	/**
	 * Registers all wadapps remote commands to the given {@link RemoteCommandManager}.
	 *
	 * @param commandManager
	 *            the command manager.
	 *
	 */
	@SuppressWarnings("deprecation") // disable deprecation warning for InstallCommandWithMetadata
	public static void registerCommands(RemoteCommandManager commandManager) {
		// ListCommand, ListCommandPlus and InstallCommandWithMetadata fetch ApplicationsManager
		// from the service loader when constructed, so it must be registered before this method
		// runs.
		commandManager.registerListener(new InstallCommand());
		commandManager.registerListener(new ListCommand());
		commandManager.registerListener(new StartCommand());
		commandManager.registerListener(new StopCommand());
		commandManager.registerListener(new UninstallCommand());
		// The deprecated install command is still registered here.
		commandManager.registerListener(new InstallCommandWithMetadata());
		commandManager.registerListener(new DeviceInfoCommand());
		commandManager.registerListener(new StateApplicationCommand());
		commandManager.registerListener(new ListCommandPlus());
		commandManager.registerListener(new ApplicationStoreInfoCommand());
		commandManager.registerListener(new InstallApplicationCommand());
		commandManager.registerListener(new ListCommandCommand());
		commandManager.registerListener(new GetApplicationMetadataCommand());
	}

}
