/*
 * Answers "list_application" with one reply giving the number of installed applications, then each
 * application's identifier, version and state text.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

public class ListCommand extends AbstractCommand {
	private final ApplicationsManager am;

	public ListCommand() {
		this.am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
	}

	@Override
	protected String getManagedCommand() {
		return "list_application";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		Application[] applications = this.am.getInstalledApplications();
		commandSender.startCommand("list_application_success");
		// The count comes first so the receiver knows how many identifier, version and state
		// triples to read; with no installed applications only 0 is sent.
		commandSender.sendInt(applications.length);
		for (Application application : applications) {
			commandSender.sendString(application.getIdentifier());
			commandSender.sendString(application.getVersion());
			commandSender.sendString(application.getState().toString());
		}
		commandSender.flushCommand();
	}

}
