/*
 * Reads an application id and replies with state_application_success and the state's enum name for
 * the first installed application with that id. When nothing matches, it replies with
 * state_application_error and a fixed text. A failure to read the id also gives
 * state_application_error, with the exception message or a fallback text.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

import java.io.IOException;

/**
 * This class implements the command "state_application" that returns the state of an application installed on the
 * device.
 *
 */
public class StateApplicationCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "state_application";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {

			// Application id: String
			String applicationId = commandReader.readString();

			// The manager is looked up on each command rather than held in a field.
			ApplicationsManager applicationsManager = ServiceLoaderFactory.getServiceLoader()
					.getService(ApplicationsManager.class);
			Application[] applications = applicationsManager.getInstalledApplications();

			for (Application application : applications) {
				if (application.getIdentifier().equals(applicationId)) {
					commandSender.startCommand("state_application_success");
					// State: String
					commandSender.sendString(application.getState().name());
					commandSender.flushCommand();
					return;
				}
			}
			commandSender.startCommand("state_application_error");
			commandSender.sendString("No application installed with the given id.");
			commandSender.flushCommand();
		} catch (IOException e) {
			commandSender.startCommand("state_application_error");
			// Error: String
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

}
