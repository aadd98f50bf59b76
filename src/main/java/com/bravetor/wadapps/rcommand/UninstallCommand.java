/*
 * Handles the uninstall command: the constructor gives the base lifecycle command its command name
 * and its success and error replies, and lifeCycleOperation uninstalls the application it
 * receives.
 */
package com.bravetor.wadapps.rcommand;

import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

/**
 * Uninstall the application with the given identifier.
 */
public class UninstallCommand extends LifeCycleCommand {

	public UninstallCommand() {
		super(CommandConstants.UNINSTALL_APPLICATION, CommandConstants.UNINSTALL_APPLICATION_SUCCESS, CommandConstants.UNINSTALL_APPLICATION_ERROR);
	}

	@Override
	protected void lifeCycleOperation(Application application) throws IllegalStateException, SecurityException, ApplicationOperationException {
		application.uninstall();
	}
}
