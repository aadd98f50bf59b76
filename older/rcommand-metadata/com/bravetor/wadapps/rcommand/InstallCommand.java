/*
 * Handles the PUSH_APPLICATION command: it reads an application name, then the binary as a byte
 * array, and builds metadata that uses the name as id, name and description with a bundled 32x32
 * icon. It then removes every installed application with that identifier, installs the binary
 * under the fixed version "1.0.0", attaches the metadata if an ApplicationMetadataProvider exists,
 * and starts the application. The binary is drained in a finally block before the success or error
 * reply is sent.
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
import ej.wadapps.management.ImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RCommand server interface providing the API to install application on the board side.
 */
public class InstallCommand extends AbstractCommand {

	private final ApplicationsManager applicationsManager;
	private final Logger logger;

	public InstallCommand() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader()
				.getService(ApplicationsManager.class);

		this.logger = Logger.getLogger(InstallCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return CommandConstants.PUSH_APPLICATION;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {

			String applicationName = commandReader.readString();
			// No version is sent with this command, so every install gets this value.
			String applicationVersion = "1.0.0";

			this.logger.info("Receive an application " + applicationName);

			ImageInfo icon = new ImageInfo() {

				@Override
				public int getWidth() {
					return 32;
				}

				@Override
				public InputStream getImage() throws IOException {
					// Opens a new resource stream on each call; it is null if the resource is not
					// on the classpath.
					return InstallCommand.class.getResourceAsStream("/images/application-icon.png");
				}

				@Override
				public String getIdentifier() {
					// applicationName is effectively final, so the anonymous class can capture it;
					// the icon and the application share this identifier.
					return applicationName;
				}

				@Override
				public int getHeight() {
					return 32;
				}
			};

			DefaultApplicationMetadata metadata = new DefaultApplicationMetadata(
					applicationName,
					new ImageInfo[] { icon },
					new ImageInfo[0]);
			metadata.setName(applicationName);
			metadata.setVersion(applicationVersion);
			metadata.setDescription(applicationName);

			// Metadata is built before the binary is read, and old applications are removed only
			// after the stream is open.
			try (InputStream stream = commandReader.readByteArrayAsInputStream()) {
				try {
					// Removal sits inside the inner try, so the finally block drains the binary
					// even if removal fails.
					deleteOldApplication(applicationName, applicationVersion);
					this.logger.info("Install the application " + applicationName);
					Application application = this.applicationsManager.install(stream, applicationName,
							applicationVersion);
					this.logger.info("Install the application Done " + applicationName);

					ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
					ApplicationMetadataProvider applicationMetadataProvider = serviceLoader
							.getService(ApplicationMetadataProvider.class);
					if (applicationMetadataProvider != null) {
						this.logger.info("Set the application metadata");
						applicationMetadataProvider.setApplicationMetadata(application, metadata);
						this.logger.info("Set the application metadata done");
					}

					this.logger.info("Start the application " + applicationName);
					// Started only after install has returned and the metadata is attached.
					application.start();
				} finally {
					// discard the rest of the application binary so that the command parser is not blocked
					while (stream.read() != -1) {
						//
					}
				}

				// Sent only after the start and the drain have both completed.
				commandSender.startCommand(CommandConstants.PUSH_APPLICATION_SUCCESS);
				commandSender.flushCommand();
			}
		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException
				| IOException e) {
			// Only these exception types yield an error reply, with the message or a fixed
			// fallback.
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand(CommandConstants.PUSH_APPLICATION_ERROR);
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

	/**
	 * Each installed application whose identifier equals the name is stopped if STARTED and then
	 * uninstalled.
	 */
	private void deleteOldApplication(String applicationName, String applicationVersion)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		// Stop and uninstall a previous version of this application :
		for (Application application : this.applicationsManager.getInstalledApplications()) {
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
