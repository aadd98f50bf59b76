/*
 * Base class for remote commands that apply one operation to an installed application chosen by
 * id. The command name and the two reply names come from the constructor. commandReceived reads
 * the id, finds the first installed application with that id, and calls the subclass's
 * lifeCycleOperation. Exceptions from that call are turned into error replies with a text message.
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

	/**
	 * Looked up once, when the command object is built.
	 */
	private final ApplicationsManager am = ServiceLoaderFactory.getServiceLoader()
			.getService(ApplicationsManager.class);
	private final String command;
	private final String successResponse;
	private final String errorResponse;

	public LifeCycleCommand(String command, String successResponse, String errorResponse) {
		this.command = command;
		this.successResponse = successResponse;
		this.errorResponse = errorResponse;
	}

	@Override
	protected String getManagedCommand() {
		return this.command;
	}

	/**
	 * Real operation on the application.
	 *
	 * @param application
	 *            The application to operate.
	 * @throws IllegalStateException
	 *             if an IllegalStateException is thrown by the operation.
	 * @throws SecurityException
	 *             if a SecurityException is thrown by the operation.
	 * @throws ApplicationOperationException
	 *             if an ApplicationOperationException is thrown by the operation.
	 */
	protected abstract void lifeCycleOperation(Application application)
			throws IllegalStateException, SecurityException, ApplicationOperationException;

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationId = commandReader.readString();
			// Only the first matching application is handled, because the return below ends the
			// search.
			for (Application application : this.am.getInstalledApplications()) {
				if (application.getIdentifier().equals(applicationId)) {
					try {
						lifeCycleOperation(application);
						commandSender.startCommand(this.successResponse);
						commandSender.flushCommand();
					} catch (IllegalStateException e) {
						commandSender.startCommand(this.errorResponse);
						// The state shown is read after the failed operation, not before it.
						commandSender.sendString(applicationId + " is not in the right state: '" //$NON-NLS-$1$
								+ application.getState() + '\'');
						commandSender.flushCommand();
					} catch (SecurityException e) {
						commandSender.startCommand(this.errorResponse);
						commandSender.sendString("You are not allowed to do this operation"); //$NON-NLS-$1$
						commandSender.flushCommand();
					} catch (Throwable e) {
						commandSender.startCommand(this.errorResponse);
						commandSender.sendString(e.toString());
						commandSender.flushCommand();
					}
					return;
				}
			}
			// Reached when no installed application has the requested id.
			commandSender.startCommand(this.errorResponse);
			commandSender.sendString(applicationId + " cannot be found"); //$NON-NLS-$1$
			commandSender.flushCommand();
		} catch (IOException e) {
			commandSender.startCommand(this.errorResponse);
			commandSender.sendString("We cannot read the application id"); //$NON-NLS-$1$
			commandSender.flushCommand();
		}
	}
}
