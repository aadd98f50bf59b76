/*
 * Starts an application through LauncherHelper.startAndShow, where RunCommand only calls
 * Application.start. The start request and reply names are passed to the LifeCycleCommand
 * constructor to pair this operation with its messages.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.launcher.util.LauncherHelper;

import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

/**
 * Start the application with the given identifier.
 */
public class StartCommand extends LifeCycleCommand {

	public StartCommand() {
		super(CommandConstants.START_APPLICATION, CommandConstants.START_APPLICATION_SUCCESS, CommandConstants.START_APPLICATION_ERROR);
	}

	@Override
	protected void lifeCycleOperation(Application application) throws IllegalStateException, SecurityException, ApplicationOperationException {
		LauncherHelper.startAndShow(application);
	}
}
