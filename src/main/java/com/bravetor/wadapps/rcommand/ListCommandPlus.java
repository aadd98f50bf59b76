/*
 * Replies to list_application_plus like the plain list command, but adds an int type code between
 * each application's version and its state. The code is SYSTEM_APP or NOT_SYSTEM_APP as decided by
 * the TrustService, or UNKNOWN when that service is absent. The service is looked up on every
 * received command, not stored in a field.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.kernel.TrustService;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

public class ListCommandPlus extends AbstractCommand {

	private final ApplicationsManager am = ServiceLoaderFactory.getServiceLoader()
			.getService(ApplicationsManager.class);

	@Override
	protected String getManagedCommand() {
		return "list_application_plus";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {

		// TrustService is optional. Without it every application is reported as UNKNOWN.
		TrustService trustService = ServiceLoaderFactory.getServiceLoader().getService(TrustService.class);

		Application[] applications = this.am.getInstalledApplications();
		commandSender.startCommand("list_application_plus_success");

		// application size: int
		commandSender.sendInt(applications.length);

		// Each entry is sent as id string, version string, type int and state string. A reader
		// must parse them in this order.
		for (Application application : applications) {
			// application id: string
			commandSender.sendString(application.getIdentifier());

			// application version: string
			commandSender.sendString(application.getVersion());

			// application type: int
			int systemApp;
			if (trustService == null) {
				systemApp = CommandConstants.UNKNOWN;
			} else {
				systemApp = trustService.isSystemApp(application) ? CommandConstants.SYSTEM_APP
						: CommandConstants.NOT_SYSTEM_APP;
			}
			commandSender.sendInt(systemApp);

			// application state: string
			commandSender.sendString(application.getState().toString());
		}
		commandSender.flushCommand();
	}

}
