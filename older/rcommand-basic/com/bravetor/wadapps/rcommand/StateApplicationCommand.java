/*
 * Answers "state_application" by reading an application id and replying with the state name of the
 * matching installed application. It sends an error reply with a message when no application
 * matches or the id cannot be read.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

import java.io.IOException;

public class StateApplicationCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "state_application";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationId = commandReader.readString();

			// Looked up on every command rather than kept in a field.
			ApplicationsManager applicationsManager = ServiceLoaderFactory.getServiceLoader()
					.getService(ApplicationsManager.class);
			Application[] installedApplications = applicationsManager.getInstalledApplications();
			for (Application application : installedApplications) {
				if (application.getIdentifier().equals(applicationId)) {
					commandSender.startCommand("state_application_success");
					// Sends the enum constant name, not the toString text the list commands send.
					commandSender.sendString(application.getState().name());
					commandSender.flushCommand();
					return;
				}
			}
			commandSender.startCommand("state_application_error");
			commandSender.sendString("No application installed with the given id.");
			commandSender.flushCommand();
		} catch (IOException e) {
			// try to send
			commandSender.startCommand("state_application_error");
			// An IOException may carry no message, so a fixed fallback text is sent to keep a
			// string in the reply.
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}
}
