/*
 * Adapts the remote command listener interface to one command per subclass. The managed command
 * list is always the single name from getManagedCommand, and received commands are forwarded
 * without their name.
 */
package com.bravetor.wadapps.rcommand;

import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.rcommand.RemoteCommandListener;

public abstract class AbstractCommand implements RemoteCommandListener {

	@Override
	public String[] getManagedCommands() {
		return new String[] { getManagedCommand() };
	}

	/**
	 * @return
	 * 	The managed command.
	 */
	protected abstract String getManagedCommand();

	@Override
	public void commandReceived(CommandReader commandReader, CommandSender commandSender, String command) {
		commandReceived(commandReader, commandSender);
	}

	/**
	 * @param commandReader
	 * 	The command reader.
	 * @param commandSender
	 * 	The command sender.
	 */
	protected abstract void commandReceived(CommandReader commandReader, CommandSender commandSender);

}
