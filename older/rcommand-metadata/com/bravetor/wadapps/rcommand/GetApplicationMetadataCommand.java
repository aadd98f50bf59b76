/*
 * Answers a get_application_metadata request. It reads an application identifier and a preferred
 * icon width, finds the installed application with that identifier and asks the metadata provider
 * for its metadata. A success reply carries the identifier, version, name and description, then a
 * boolean. When that boolean is true, it is followed by the icon identifier, width, height and
 * image stream. A missing provider, an unknown application or any exception produces an error
 * reply with a message instead.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationOperationException;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.management.ApplicationMetadata;
import ej.wadapps.management.ApplicationMetadataProvider;
import ej.wadapps.management.ImageInfo;

import java.io.InputStream;
import java.util.logging.Logger;

/**
 * RCommand server interface providing the metadata of an installed application.
 */
public class GetApplicationMetadataCommand extends AbstractCommand {

	/**
	 * Looked up once at construction, while the metadata provider is looked up again on each
	 * request.
	 */
	private final ApplicationsManager applicationsManager;
	private final Logger logger;

	public GetApplicationMetadataCommand() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader()
				.getService(ApplicationsManager.class);

		this.logger = Logger.getLogger(GetApplicationMetadataCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return CommandConstants.GET_APPLICATION_METADATA;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {

			String applicationId = commandReader.readString();
			int preferredIconSize = commandReader.readInt();

			ApplicationMetadata metadata = getApplicationMetadata(applicationId);

			if (metadata != null) {
				// A null icon list makes getPreferredIcon throw on its length check, which the
				// outer catch turns into an error reply.
				ImageInfo preferredIcon = getPreferredIcon(
						metadata.getIconsList(),
						preferredIconSize);

				commandSender.startCommand(CommandConstants.GET_APPLICATION_METADATA_SUCCESS);
				commandSender.sendString(metadata.getApplicationIdentifier());
				commandSender.sendString(metadata.getVersion());
				commandSender.sendString(metadata.getName());
				commandSender.sendString(metadata.getDescription());

				if (preferredIcon != null) {
					// The icon stream is closed after sending, and also when sending throws.
					try (InputStream icon = preferredIcon.getImage()) {
						if (icon != null) {
							commandSender.sendBoolean(true);
							commandSender.sendString(preferredIcon.getIdentifier());
							commandSender.sendInt(preferredIcon.getWidth());
							commandSender.sendInt(preferredIcon.getHeight());
							commandSender.sendInputStream(icon);
						} else {
							commandSender.sendBoolean(false);
						}
					}
				} else {
					commandSender.sendBoolean(false);
				}
			} else {
				commandSender.startCommand(CommandConstants.GET_APPLICATION_METADATA_ERROR);
				commandSender.sendString("No metadata available for the application");
			}
			// Only one flush is done, after either the full success reply or the error reply has
			// been written.
			commandSender.flushCommand();

		} catch (Exception e) {
			commandSender.startCommand(CommandConstants.GET_APPLICATION_METADATA_ERROR);
			commandSender.sendString(e.getMessage());
			commandSender.flushCommand();
		}
	}

	private ApplicationMetadata getApplicationMetadata(String applicationId)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		ApplicationMetadataProvider applicationMetadataProvider = ServiceLoaderFactory.getServiceLoader()
				.getService(ApplicationMetadataProvider.class);

		// No ApplicationMetadataProvider
		if (applicationMetadataProvider == null) {
			return null;
		}

		// Search for the application
		for (Application application : this.applicationsManager.getInstalledApplications()) {
			// The first installed application with an equal identifier wins; a null applicationId
			// matches none, so null is returned.
			if (application.getIdentifier().equals(applicationId))
				// Get the application metadata
				return applicationMetadataProvider.getApplicationMetadata(application);
		}

		return null;
	}

	/**
	 * Returns null for an empty array or a negative size; otherwise picks an icon by comparing the
	 * gaps between the preferred size and each width.
	 */
	private static ImageInfo getPreferredIcon(ImageInfo[] icons, int preferredSize) {

		if (icons.length == 0) {
			return null;
		}

		if (preferredSize < 0) {
			return null;
		}

		int index = 0;
		int currentScore = preferredSize - icons[index].getWidth();
		int score;

		for (int i = 1; i < icons.length; i++) {

			score = preferredSize - icons[i].getWidth();

			// Two positive gaps keep the smaller, which favours the widest icon narrower than
			// preferred. Two non-positive gaps keep the larger, which favours the narrowest icon
			// at or above the preferred size. Mixed signs keep the current one.
			if (currentScore > 0 && score > 0) {
				currentScore = Math.min(currentScore, score);
			} else if (currentScore <= 0 && score <= 0) {
				currentScore = Math.max(currentScore, score);
			}

			// Example with preferred 48 and widths 16, 32, 64: the scores are 32, 16 and -16, so
			// index moves to 1 and stays there, and the 32-wide icon is returned.
			index = (currentScore == score) ? i : index;
		}

		return icons[index];
	}

}
