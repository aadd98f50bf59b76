/*
 * Answers "list_application_plus" like the plain list reply, but adds an int trust level between
 * each application's version and state. The trust service is looked up on every command. When it
 * is absent, every application gets OPEN; otherwise each gets SYSTEM or CLOSED depending on
 * whether the service reports it as a system application.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.kernel.TrustService;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;

public class ListCommandPlus extends AbstractCommand {
	/** Trust level sent for a system application. */
	private static final int SYSTEM = 0;

	/** Trust level sent for a non-system application. */
	private static final int CLOSED = 1;

	/** Trust level sent when no trust service is available. */
	private static final int OPEN = 2;

	/**
	 * Fetched once at construction and reused for each command.
	 */
	private final ApplicationsManager am;

	public ListCommandPlus() {
		this.am = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
	}

	@Override
	protected String getManagedCommand() {
		return "list_application_plus";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		TrustService trustService = ServiceLoaderFactory.getServiceLoader().getService(TrustService.class);

		Application[] applications = this.am.getInstalledApplications();
		commandSender.startCommand("list_application_plus_success");
		commandSender.sendInt(applications.length);
		// Reassigned on every loop pass; for example, with a trust service present and a
		// non-system application, 1 is sent.
		int trustLevel;
		for (Application application : applications) {
			commandSender.sendString(application.getIdentifier());
			commandSender.sendString(application.getVersion());
			if (trustService == null) {
				trustLevel = OPEN;
			} else {
				if (trustService.isSystemApp(application)) {
					trustLevel = SYSTEM;
				} else {
					trustLevel = CLOSED;
				}
			}
			commandSender.sendInt(trustLevel);
			commandSender.sendString(application.getState().toString());
		}
		commandSender.flushCommand();
	}

}
