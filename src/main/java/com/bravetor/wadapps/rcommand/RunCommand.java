/*
 * Runs an application by calling Application.start directly, with the run request and reply names
 * passed to the LifeCycleCommand constructor.
 */
package com.bravetor.wadapps.rcommand;

import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

public class RunCommand extends LifeCycleCommand {

	public RunCommand() {
		super(CommandConstants.RUN_APPLICATION, CommandConstants.RUN_APPLICATION_SUCCESS, CommandConstants.RUN_APPLICATION_ERROR);
	}

	@Override
	protected void lifeCycleOperation(Application application) throws IllegalStateException, SecurityException, ApplicationOperationException {
		application.start();
	}
}
