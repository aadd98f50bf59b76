/*
 * Handles the "push_application" remote command. It reads an application name and then the binary
 * as a byte array, and stops and uninstalls every installed application whose identifier equals
 * that name. It then installs the binary under that name with the fixed version "1.0.0" and starts
 * it. When an ApplicationMetadataProvider service exists, metadata with a bundled 32x32 icon is
 * attached before the start. The sender gets "push_application_success" once the start returns, or
 * "push_application_error" with a message if one of the caught exceptions is thrown.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.metadata.DefaultApplicationMetadata;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.management.ApplicationMetadataProvider;
import ej.wadapps.management.ExtraMetadata;
import ej.wadapps.management.ImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class InstallCommand extends AbstractCommand {
	private final ApplicationsManager applicationsManager;

	private final Logger logger;

	public InstallCommand() {
		// Looked up once when the command object is built; both the install step and
		// deleteOldApplication use this instance.
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		this.logger = Logger.getLogger(InstallCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return "push_application";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {

			String applicationName = commandReader.readString();
			// The command carries no version, so every install and its metadata get this same
			// value.
			String applicationVersion = "1.0.0";

			logger.info("Receive an application " + applicationName);

			// Runs before the binary is read, so any installed copy with this identifier is gone
			// before the new one is installed.
			deleteOldApplication(applicationName, applicationVersion);

			// The icon identifier is the application name, so the icon and the application share
			// one identifier.
			final String applicationIdentifier = applicationName;
			ImageInfo icon = new ImageInfo() {

				@Override
				public int getWidth() {
					return 32;
				}

				// Opens a fresh stream from the bundled resource on each call; getResourceAsStream
				// returns null if the resource is absent.
				@Override
				public InputStream getImage() throws IOException {
					// TODO no icon from the remote CLI for now
					return InstallCommand.class.getResourceAsStream("/images/application-icon.png");
				}

				@Override
				public String getIdentifier() {
					return applicationIdentifier;
				}

				@Override
				public int getHeight() {
					return 32;
				}
			};
			DefaultApplicationMetadata metadata = new DefaultApplicationMetadata(applicationName,
					new ImageInfo[] { icon }, new ImageInfo[] {}, new ExtraMetadata[] {});
			metadata.setName(applicationName);
			metadata.setVersion(applicationVersion);
			// TODO no description from the remote CLI for now
			metadata.setDescription(applicationName);

			// try-with-resources closes the binary stream whether the install succeeds or throws.
			try (InputStream applicationBinary = commandReader.readByteArrayAsInputStream()) {
				logger.info("Install the application " + applicationName);
				Application application = applicationsManager.install(applicationBinary, applicationName,
						applicationVersion);
				logger.info("Install the application Done " + applicationName);

				ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
				ApplicationMetadataProvider applicationMetadataProvider = serviceLoader
						.getService(ApplicationMetadataProvider.class);
				// Without the provider service the application is still installed and started,
				// only without metadata.
				if (applicationMetadataProvider != null) {
					logger.info("Set the application metadata");
					applicationMetadataProvider.setApplicationMetadata(application, metadata);
					logger.info("Set the application metadata done");
				}
				logger.info("Start the application " + applicationName);
				// Started only after the metadata is set, so the application starts with its
				// metadata already attached.
				application.start();

				commandSender.startCommand("push_application_success");
				commandSender.flushCommand();
			}

		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException
				| IOException e) {
			// Only these exception types produce an error reply; any other runtime exception
			// leaves the sender without one.
			logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand("push_application_error");
			// An exception without a message still yields a non-null string for sendString.
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

	/**
	 * Walks all installed applications, not just the first match: each one whose identifier equals
	 * the name is stopped if STARTED, then uninstalled.
	 */
	private void deleteOldApplication(String applicationName, String applicationVersion)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		Application[] installedApplications = this.applicationsManager.getInstalledApplications();
		for (Application application : installedApplications) {
			if (application.getIdentifier().equals(applicationName)) {
				Application.State state = application.getState();
				if (state.equals(Application.State.STARTED)) {
					this.logger.info("Stop an old application " + applicationName);
					application.stop();
				}
				this.logger.info("Uninstall an old application " + applicationName);
				application.uninstall();
			}
		}
	}
}
