/*
 * Handles "show_application": reads an application id, finds the first installed application with
 * that id and passes it to LauncherHelper.show. Any failure, including no match, gives a
 * show_application_error reply with the exception message.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.launcher.util.LauncherHelper;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

/**
 * This command passes focus to a given application.
 *
 */
public class ShowApplicationCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "show_application";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String id = commandReader.readString();
			
			ApplicationsManager admin = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
			if(admin!=null){
				Application[] apps = admin.getInstalledApplications();
				if(apps!=null){
					for (Application app : apps) {
						if(id.equals(app.getIdentifier())){
							// An exception thrown here is caught below, so no success reply is
							// sent.
							LauncherHelper.show(app);
							commandSender.startCommand("show_application_success");
							commandSender.flushCommand();
							return;
						}
					}
				}
			}

			// Reached when the manager is missing, the array is null or no identifier matches.
			throw new IllegalArgumentException("No such application");

		} catch (Exception e) {
			// Catches any exception and sends its message, which here is "No such application" for
			// a failed lookup.
			commandSender.startCommand("show_application_error");
			commandSender.sendString(e.getMessage());
			commandSender.flushCommand();
		}
	}
}
