/*
 * Registers one new instance of each Wadapps remote command listener with the given
 * RemoteCommandManager. Each listener is tied to its command by its own getManagedCommand; for
 * example, InstallCommandWithMetadata answers "install_application".
 */
package com.bravetor.wadapps.rcommand;

import ej.rcommand.RemoteCommandManager;

/**
 * Registers the Wadapps remote commands.
 */
public class WadappsCommands {

	/**
	 * Each call registers a fresh set of instances, so calling it twice registers every listener
	 * twice.
	 */
	public static void registerCommands(RemoteCommandManager commandManager) {

		// applications
		commandManager.registerListener(new InstallCommand());
		commandManager.registerListener(new ListCommand());
		commandManager.registerListener(new StartCommand());
		commandManager.registerListener(new StopCommand());
		commandManager.registerListener(new UninstallCommand());
		// This deprecated listener is registered together with InstallCommand and
		// InstallApplicationCommand.
		commandManager.registerListener(new InstallCommandWithMetadata());
		commandManager.registerListener(new DeviceInfoCommand());
		commandManager.registerListener(new StateApplicationCommand());
		commandManager.registerListener(new ListCommandPlus());
		commandManager.registerListener(new ApplicationStoreInfoCommand());
		commandManager.registerListener(new InstallApplicationCommand());
		commandManager.registerListener(new ListCommandCommand());
		commandManager.registerListener(new GetApplicationMetadataCommand());
		commandManager.registerListener(new SetApplicationMetadataCommand());
		commandManager.registerListener(new GetSharedPropertyCommand());
		commandManager.registerListener(new SetSharedPropertyCommand());
		commandManager.registerListener(new ShowActivityCommand());
		commandManager.registerListener(new ShowApplicationCommand());
		commandManager.registerListener(new ListActivitiesCommand());

		// advanced
		commandManager.registerListener(new RunCommand());
		// These listeners follow the application commands and are registered in the same way.
		commandManager.registerListener(new ExecuteCommand());
		commandManager.registerListener(new FactoryResetCommand());
	}
}
