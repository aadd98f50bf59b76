// Stand-in for the platform library (ej.rcommand): answers the remote commands it manages.
package ej.rcommand;

public interface RemoteCommandListener {

	String[] getManagedCommands();

	void commandReceived(CommandReader commandReader, CommandSender commandSender, String command);
}
