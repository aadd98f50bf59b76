/*
 * Keeps the board's view of the Application Store connection up to date from the other side of the
 * RCommand link. The constructor creates one cached connection-info object and registers it with
 * the connection registry. Each application_store_info command then reads a URL, user name,
 * e-mail, a reachable flag and an authenticated flag, in that order. Empty strings leave the
 * previous values in place, while both flags are always overwritten. No reply is sent.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.applicationstore.ApplicationStoreConnectionsRegistry;
import com.bravetor.wadapps.applicationstore.CachedApplicationStoreConnectionInfo;

import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RCommand server interface providing the Application Store info of the board side.
 */
public class ApplicationStoreInfoCommand extends AbstractCommand {

	private final RCommandApplicationStoreConnectionInfo applicationStoreConnectionInfo;

	public ApplicationStoreInfoCommand() {
		this.applicationStoreConnectionInfo = new RCommandApplicationStoreConnectionInfo();
		ApplicationStoreConnectionsRegistry.automaticRegisterConnectionInfo(applicationStoreConnectionInfo);
	}

	@Override
	protected String getManagedCommand() {
		return CommandConstants.APPLICATION_STORE_INFO;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {

			String storeUrl = commandReader.readString();
			String userName = commandReader.readString();
			String userEmail = commandReader.readString();
			boolean isReachable = commandReader.readBoolean();
			boolean isAuthenticated = commandReader.readBoolean();

			// An empty string means "unchanged", so a sender can update the flags alone by sending
			// three empty strings.
			if (!storeUrl.isEmpty())
				applicationStoreConnectionInfo.updateUrl(storeUrl);

			if (!userName.isEmpty())
				applicationStoreConnectionInfo.updateUsername(userName);

			if (!userEmail.isEmpty())
				applicationStoreConnectionInfo.updateUserEmail(userEmail);

			// The flags go into plain fields of the nested class, not through the update methods
			// used for the strings.
			applicationStoreConnectionInfo.setIsReachable(isReachable);
			applicationStoreConnectionInfo.setIsAuthenticated(isAuthenticated);

		} catch (IOException e) {
			// A read failure is only logged; fields set before it stay set and nothing is sent
			// back.
			Logger logger = Logger.getLogger(InstallCommand.class.getSimpleName());
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Implementation of ApplicationStoreConnectionInfo able to store and load info to persistence memory.
	 */
	private static class RCommandApplicationStoreConnectionInfo extends CachedApplicationStoreConnectionInfo {
		/**
		 * Passed to the cached superclass as the identifier for its stored values.
		 */
		private static final String STORAGE_ID = "wadapps_application_store_info";
		private boolean isReachable;
		private boolean isAuthenticated;

		public RCommandApplicationStoreConnectionInfo() {
			super(STORAGE_ID);
		}

		public boolean isReachable() {
			return isReachable;
		}

		public boolean isAuthenticated() {
			return isAuthenticated;
		}

		/**
		 * The three refresh methods return null and fetch nothing; the values come only from
		 * incoming commands.
		 */
		public String refreshUrl() {
			return null;
		}

		public String refreshUserName() {
			return null;
		}

		public String refreshUserEmail() {
			return null;
		}

		public void setIsReachable(boolean isReachable) {
			this.isReachable = isReachable;
		}

		public void setIsAuthenticated(boolean isAuthenticated) {
			this.isAuthenticated = isAuthenticated;
		}

	}

}
