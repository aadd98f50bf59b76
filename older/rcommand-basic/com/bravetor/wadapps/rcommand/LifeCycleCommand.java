/*
 * Runs one lifecycle operation, supplied by a subclass, on an installed application chosen by
 * identifier, and replies with the subclass's success or error command name. The id is read first,
 * then the applications manager's installed applications are scanned. A state, permission or
 * operation failure, an unknown id and an unreadable id each produce the error reply with a
 * different text message.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;

import java.io.IOException;

public abstract class LifeCycleCommand extends AbstractCommand {
	private final ApplicationsManager am;

	private final String command;

	private final String successResponse;

	private final String errorResponse;

	public LifeCycleCommand(String command, String successResponse, String errorResponse) {
		// Looked up once here and reused for every command received.
		this.am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		this.command = command;
		this.successResponse = successResponse;
		this.errorResponse = errorResponse;
	}

	@Override
	protected String getManagedCommand() {
		return this.command;
	}

	protected abstract void lifeCycleOperation(Application application)
			throws IllegalStateException, SecurityException, ApplicationOperationException;

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationId = commandReader.readString();
			// The first application whose identifier equals the read id is used; any later
			// duplicate is not reached because each branch returns.
			for (Application application : this.am.getInstalledApplications()) {
				if (application.getIdentifier().equals(applicationId)) {
					try {
						lifeCycleOperation(application);
						commandSender.startCommand(successResponse);
						commandSender.flushCommand();
						return;
					} catch (IllegalStateException e) {
						commandSender.startCommand(errorResponse);
						// The state reported is the one read after the operation failed.
						commandSender.sendString(
								applicationId + " is not in the right state: '" + application.getState() + "'");
						commandSender.flushCommand();
						return;
					} catch (SecurityException e) {
						commandSender.startCommand(errorResponse);
						commandSender.sendString("You are not allowed to do this operation");
						commandSender.flushCommand();
						return;
					} catch (ApplicationOperationException e) {
						commandSender.startCommand(errorResponse);
						commandSender.sendString(e.getMessage());
						commandSender.flushCommand();
						return;
					}
				}
			}
			// Reached only when no installed application matched the id.
			commandSender.startCommand(errorResponse);
			commandSender.sendString(applicationId + " cannont be found");
			commandSender.flushCommand();
			return;
		} catch (IOException e) {
			commandSender.startCommand(errorResponse);
			commandSender.sendString("We cannot read the application id");
			commandSender.flushCommand();
			return;
		}
	}

}
