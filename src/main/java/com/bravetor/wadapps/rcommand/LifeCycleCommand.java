/*
 * Base class for commands that apply one life-cycle operation to an installed application chosen
 * by id. Each subclass supplies the command name, the success and error response names, and
 * lifeCycleOperation. commandReceived reads the id, runs the operation on the first match and
 * always sends exactly one reply: success, a state error, a security error, a generic error, "not
 * found" or an I/O error.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;

import java.io.IOException;

/**
 * Base command applying a life cycle operation to a specific application.
 *
 */
public abstract class LifeCycleCommand extends AbstractCommand {

	/**
	 * Resolved once, when the command object is built.
	 */
	private final ApplicationsManager am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
	private final String command;
	private final String successResponse;
	private final String errorResponse;
	
	public LifeCycleCommand(String command, String successResponse, String errorResponse) {
		super();
		this.command = command;
		this.successResponse = successResponse;
		this.errorResponse = errorResponse;
	}
	
	@Override
	protected String getManagedCommand() {
		return this.command;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationId = commandReader.readString();

			// Each branch returns right after its reply, so only the first application with a
			// matching id is processed.
			for (Application application : this.am.getInstalledApplications()) {
				if (application.getIdentifier().equals(applicationId)) {
					try {
						lifeCycleOperation(application);
						commandSender.startCommand(this.successResponse);
						commandSender.flushCommand();
						return;
					} catch (IllegalStateException e) {
						commandSender.startCommand(this.errorResponse);
						commandSender.sendString(applicationId + " is '" + application.getState() + "', operation not supported in this state.");
						commandSender.flushCommand();
						return;
					} catch (SecurityException e) {
						commandSender.startCommand(this.errorResponse);
						commandSender.sendString("Security conditions not satisfied.");
						commandSender.flushCommand();
						return;
					} catch (Throwable e) {
						commandSender.startCommand(this.errorResponse);
						commandSender.sendString(e.toString());
						commandSender.flushCommand();
						return;
					}
				}
			}

			// Reached only when no installed application has the requested id.
			commandSender.startCommand(this.errorResponse);
			commandSender.sendString(applicationId + " not found");
			commandSender.flushCommand();

		} catch (IOException e) {
			// Only the read of the application id can throw IOException here.
			commandSender.startCommand(this.errorResponse);
			commandSender.sendString("I/O error");
			commandSender.flushCommand();
		}
	}

	/**
	 * Implemented by subclasses. Any exception it throws is turned into an error reply by
	 * commandReceived.
	 */
	protected abstract void lifeCycleOperation(Application application) throws IllegalStateException, SecurityException,
			ApplicationOperationException;
}
