/*
 * Handles the "execute_command" remote command by checking the protocol version and handing the
 * streamed application binary to the applications manager to run. The reply is success or an error
 * message. Every failure, including a wrong version, reaches the one outer catch, which logs it
 * and sends the error reply.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExecuteCommand extends AbstractCommand {

	private static final int EXECUTE_COMMAND_VERSION = 1;

	private final ApplicationsManager applicationsManager;
	private final Logger logger;

	public ExecuteCommand() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		this.logger = Logger.getLogger(ExecuteCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return "execute_command"; //$NON-NLS-1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			int commandVersion = commandReader.readInt();

			// Only version 1 is accepted; for example, 2 raises IllegalArgumentException, which
			// the outer catch turns into an error reply.
			if (EXECUTE_COMMAND_VERSION != commandVersion) {
				throw new IllegalArgumentException(
						"commandVersion (" + commandVersion + ") not supported."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			try (InputStream applicationBinary = commandReader.readInputStream()) {
				try {
					this.applicationsManager.execute(applicationBinary);
				} catch (ApplicationOperationException | RuntimeException e) {
					// consume the remaining bytes of the binary before reporting the error
					try {
						// Reads to the end so the binary is used up before the error reply. A read
						// failure here is dropped so that the execute error is the one reported.
						while (applicationBinary.read() != -1) {
						}
					} catch (IOException e2) {
						// ignored, the original error is reported
					}
					throw e;
				}

				commandSender.startCommand("execute_command_success"); //$NON-NLS-1$
				commandSender.flushCommand();
			}
		} catch (ApplicationOperationException | IOException | RuntimeException ex) {
			this.logger.log(Level.SEVERE, ex.getMessage(), ex);
			commandSender.startCommand("execute_command_error"); //$NON-NLS-1$
			// A null message is replaced by a fixed text, so the host always receives a string.
			if (ex.getMessage() != null) {
				commandSender.sendString(ex.getMessage());
			} else {
				commandSender.sendString("board internal error"); //$NON-NLS-1$
			}
			commandSender.flushCommand();
		}
	}
}
