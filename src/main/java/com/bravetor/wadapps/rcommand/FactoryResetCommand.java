/*
 * Handles "factory_reset" by starting a thread that waits two seconds and then runs the registered
 * factory reset service; it sends no reply.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.kernel.FactoryReset;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

public class FactoryResetCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "factory_reset";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		final FactoryReset factoryReset = ServiceLoaderFactory.getServiceLoader().getService(FactoryReset.class);

		// With no registered factory reset service, the command does nothing.
		if (factoryReset != null) {
			new Thread() {
				// Runs the reset in a different thread, after a delay
				@Override
				public void run() {
					try {
						// Any exception from the sleep or the reset is only printed.
						Thread.sleep(2000);
						factoryReset.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

}
