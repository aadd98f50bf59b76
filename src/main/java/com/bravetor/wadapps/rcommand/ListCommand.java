/*
 * Replies to list_application with list_application_success, then the number of installed
 * applications, then each application's id, version and state text in that order. The state is
 * sent through toString.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

public class ListCommand extends AbstractCommand {

	private final ApplicationsManager am = ServiceLoaderFactory.getServiceLoader()
			.getService(ApplicationsManager.class);

	@Override
	protected String getManagedCommand() {
		return "list_application"; // PROTOCOL_RCOMMAND.LIST_APP_COMMAND //$NON-NLS-$1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		// The application array is read once, so the count sent matches the number of entries that
		// follow.
		Application[] applications = this.am.getInstalledApplications();
		commandSender.startCommand("list_application_success"); // PROTOCOL_RCOMMAND.LIST_APP_SUCCESS //$NON-NLS-$1$

		// application size: int
		commandSender.sendInt(applications.length);

		for (Application application : applications) {
			// application id: string
			commandSender.sendString(application.getIdentifier());

			// application version: string
			commandSender.sendString(application.getVersion());

			// application state: string
			commandSender.sendString(application.getState().toString());
		}
		commandSender.flushCommand();
	}
}
