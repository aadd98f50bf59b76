/*
 * Replies to list_commands with list_commands_success, the number of command names registered with
 * the RemoteCommandManager, and each name in the collection's iteration order. The manager is
 * looked up on every call, so the list reflects registrations made after this command was created.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.RemoteCommandManager;

import java.util.Collection;

public class ListCommandCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "list_commands"; // PROTOCOL_RCOMMAND.LIST_COMMANDS_COMMAND //$NON-NLS-$1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		RemoteCommandManager commandManager = ServiceLoaderFactory.getServiceLoader()
				.getService(RemoteCommandManager.class);
		Collection<String> registeredCommands = commandManager.getRegisteredCommands();

		commandSender.startCommand("list_commands_success"); // PROTOCOL_RCOMMAND.LIST_COMMANDS_SUCCESS //$NON-NLS-$1$

		// command size: int
		commandSender.sendInt(registeredCommands.size());

		for (String command : registeredCommands) {
			// command id: string
			commandSender.sendString(command);
		}
		commandSender.flushCommand();
	}
}
