/*
 * Installs an application pushed over a remote command, replacing any installed one with the same
 * identifier. commandReceived reads the header fields and icons in wire order, builds metadata,
 * passes the binary to ApplicationsManager.install, then attaches the metadata if a provider
 * exists and replies with a success or error command. Every handled failure, a bad icon count
 * included, ends with the error command and a message.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.metadata.DefaultApplicationMetadata;
import com.bravetor.wadapps.rcommand.util.BasicImageInfo;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.management.ApplicationMetadataProvider;
import ej.wadapps.management.ExtraMetadata;
import ej.wadapps.management.ImageInfo;
import ej.wadapps.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallApplicationCommand extends AbstractCommand {
	private final ApplicationsManager applicationsManager;
	private final Logger logger;

	public InstallApplicationCommand() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		this.logger = Logger.getLogger(InstallApplicationCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return "install_application_plus"; //$NON-NLS-1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			// Wire order: id, name, version, description, icon count, then per icon a suffix,
			// width, height and image, then the binary; reads must follow it.
			String applicationId = commandReader.readString();
			String applicationName = commandReader.readString();
			String applicationVersion = commandReader.readString();
			String applicationDescription = commandReader.readString();
			this.logger.info("Receive an application " + applicationName); //$NON-NLS-1$

			int iconsCount = commandReader.readInt();
			List<ImageInfo> iconsList = new ArrayList<>();
			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
			for (int i = 0; i < iconsCount; i++) {
				BasicImageInfo info = new BasicImageInfo();
				// Each icon image is copied into Storage under tmp_icon_ plus the sent suffix, so
				// a count of 2 with suffixes a and b stores tmp_icon_a and tmp_icon_b.
				info.setIdentifier("tmp_icon_" + commandReader.readString()); //$NON-NLS-1$
				info.setWidth(commandReader.readInt());
				info.setHeight(commandReader.readInt());
				storage.store(info.getIdentifier(), commandReader.readInputStream());
				iconsList.add(info);
			}
			ImageInfo[] icons = iconsList.toArray(new ImageInfo[iconsList.size()]);
			ApplicationMetadataProvider provider = ServiceLoaderFactory.getServiceLoader()
					.getService(ApplicationMetadataProvider.class);
			DefaultApplicationMetadata metadata = new DefaultApplicationMetadata(applicationId, icons, new ImageInfo[0],
					new ExtraMetadata[0]);
			metadata.setName(applicationName);
			metadata.setVersion(applicationVersion);
			metadata.setDescription(applicationDescription);

			try (InputStream applicationBinary = commandReader.readInputStream()) {
				try {
					// A negative count skips the icon loop, so the binary is still opened before
					// failing; with -1 the finally block drains it and the reply carries Invalid
					// icons count: -1.
					if (iconsCount < 0) {
						throw new IOException("Invalid icons count: " + iconsCount); //$NON-NLS-1$
					}
					// The old application goes first, so a failed install leaves no application
					// with this identifier.
					deleteOldApplication(applicationId, applicationName, applicationVersion);
					this.logger.info("Install the application " + applicationName); //$NON-NLS-1$
					Application application = this.applicationsManager.install(applicationBinary, applicationId,
							applicationVersion);
					this.logger.info("Install the application Done " + applicationName); //$NON-NLS-1$
					// Without a metadata provider the application is installed but this command
					// attaches no metadata to it.
					if (provider != null) {
						provider.setApplicationMetadata(application, metadata);
					}
				} finally {
					// consume the remaining bytes of the binary
					int c = applicationBinary.read();
					// Draining to -1, even after a failure, keeps unread binary bytes from
					// remaining in the command stream before the reply.
					while (c != -1) {
						c = applicationBinary.read();
					}
				}

				commandSender.startCommand("install_application_plus_success"); //$NON-NLS-1$
				commandSender.flushCommand();
			}
		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException
				| IOException ex) {
			this.logger.log(Level.SEVERE, ex.getMessage(), ex);
			commandSender.startCommand("install_application_plus_error"); //$NON-NLS-1$
			// A null message is replaced so a string always follows the error command.
			if (ex.getMessage() != null) {
				commandSender.sendString(ex.getMessage());
			} else {
				commandSender.sendString("board internal error"); //$NON-NLS-1$
			}
			commandSender.flushCommand();
		}
	}

	private void deleteOldApplication(String applicationId, String applicationName, String applicationVersion)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		// Every installed application with a matching identifier is stopped if started, then
		// uninstalled; the name only appears in log messages.
		for (Application application : this.applicationsManager.getInstalledApplications()) {
			if (application.getIdentifier().equals(applicationId)) {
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
