/*
 * Binds "stop_application" and its success and error replies to stopping the matched application,
 * with errors reported by the parent lifecycle handler.
 */
package com.bravetor.wadapps.rcommand;

import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;

public class StopCommand extends LifeCycleCommand {
	public StopCommand() {
		super("stop_application", "stop_application_success", "stop_application_error");
	}

	@Override
	protected void lifeCycleOperation(Application application)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		application.stop();
	}
}
