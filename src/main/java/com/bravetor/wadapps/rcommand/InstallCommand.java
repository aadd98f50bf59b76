/*
 * Installs and starts an application pushed as a byte array, using its name as identifier and
 * description, the fixed version 1.0.0 and a bundled 32 by 32 icon. commandReceived replaces any
 * installed application with that name, installs the binary, attaches metadata when a provider
 * exists, starts the application, and replies with a success or error command.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.metadata.DefaultApplicationMetadata;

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

public class InstallCommand extends AbstractCommand {

	private final ApplicationsManager applicationsManager;
	private final Logger logger;

	public InstallCommand() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		this.logger = Logger.getLogger(InstallCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return "push_application"; //$NON-NLS-1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationName = commandReader.readString();
			String applicationVersion = "1.0.0"; //$NON-NLS-1$

			this.logger.info("Receive an application " + applicationName); //$NON-NLS-1$

			// Each getImage call opens the classpath resource afresh, so the icon can be read more
			// than once; its identifier is the application name.
			ImageInfo icon = new ImageInfo() {

				@Override
				public int getWidth() {
					return 32;
				}

				@Override
				public InputStream getImage() throws IOException {
					return InstallCommand.class.getResourceAsStream("/images/application-icon.png"); //$NON-NLS-1$
				}

				@Override
				public String getIdentifier() {
					return applicationName;
				}

				@Override
				public int getHeight() {
					return 32;
				}
			};
			ImageInfo[] icons = { icon };

			DefaultApplicationMetadata metadata = new DefaultApplicationMetadata(applicationName, icons,
					new ImageInfo[0], new ExtraMetadata[0]);

			metadata.setName(applicationName);
			metadata.setVersion(applicationVersion);
			metadata.setDescription(applicationName);

			// Only the name and the binary come from the command; the rest of the metadata is
			// derived here.
			try (InputStream stream = commandReader.readByteArrayAsInputStream()) {
				try {
					// The old application goes first, so a failed install leaves no application
					// with this identifier.
					deleteOldApplication(applicationName, applicationVersion);
					this.logger.info("Install the application " + applicationName); //$NON-NLS-1$
					Application application = this.applicationsManager.install(stream, applicationName,
							applicationVersion);
					this.logger.info("Install the application Done " + applicationName); //$NON-NLS-1$

					// The provider is looked up only after install returns, so metadata is
					// attached only to an application that was installed.
					ApplicationMetadataProvider provider = ServiceLoaderFactory.getServiceLoader()
							.getService(ApplicationMetadataProvider.class);

					if (provider != null) {
						this.logger.info("Set the application metadata"); //$NON-NLS-1$
						provider.setApplicationMetadata(application, metadata);
						this.logger.info("Set the application metadata done"); //$NON-NLS-1$
					}

					this.logger.info("Start the application " + applicationName); //$NON-NLS-1$
					// If start fails the application stays installed, yet the error command is
					// sent.
					application.start();
				} finally {
					// consume the remaining bytes of the binary
					int c = stream.read();
					// Draining to -1, also on failure, leaves no binary bytes in the command
					// stream before the reply.
					while (c != -1) {
						c = stream.read();
					}
				}

				commandSender.startCommand("push_application_success"); //$NON-NLS-1$
				commandSender.flushCommand();
			}
		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException
				| IOException ex) {
			this.logger.log(Level.SEVERE, ex.getMessage(), ex);
			commandSender.startCommand("push_application_error"); //$NON-NLS-1$
			// A null message is replaced so the error command always carries a string.
			if (ex.getMessage() != null) {
				commandSender.sendString(ex.getMessage());
			} else {
				commandSender.sendString("board internal error"); //$NON-NLS-1$
			}
			commandSender.flushCommand();
		}
	}

	private void deleteOldApplication(String applicationName, String applicationVersion)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		// Each installed application whose identifier equals the name is stopped if started, then
		// uninstalled; the version is not compared.
		for (Application application : this.applicationsManager.getInstalledApplications()) {
			if (application.getIdentifier().equals(applicationName)) {
				Application.State state = application.getState();
				if (state.equals(Application.State.STARTED)) {
					this.logger.info("Stop an old application " + applicationName); //$NON-NLS-1$
					application.stop();
				}
				this.logger.info("Uninstall an old application " + applicationName); //$NON-NLS-1$
				application.uninstall();
			}
		}
	}
}
