/*
 * Binds the "start_application" command and its success and error replies to starting the matched
 * application; the parent handler turns failures into error replies.
 */
package com.bravetor.wadapps.rcommand;

import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

public class StartCommand extends LifeCycleCommand {
	public StartCommand() {
		super("start_application", "start_application_success", "start_application_error");
	}

	@Override
	protected void lifeCycleOperation(Application application)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		application.start();
	}
}
