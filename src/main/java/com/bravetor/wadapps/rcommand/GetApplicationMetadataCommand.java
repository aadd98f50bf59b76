/*
 * Answers "get_application_metadata" with an application identifier and a preferred icon width. It
 * finds the installed application with that identifier, asks the metadata provider service for its
 * metadata, and sends the identifier, version, name and description, followed by the best-fitting
 * icon if there is one. No provider, no matching application or no metadata gives a fixed error
 * reply, and any exception gives one carrying its message.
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

public class GetApplicationMetadataCommand extends AbstractCommand {
	private final ApplicationsManager applicationsManager;

	public GetApplicationMetadataCommand() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
	}

	@Override
	public String getManagedCommand() {
		return "get_application_metadata"; //$NON-NLS-1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String applicationId = commandReader.readString();

			int preferredIconWidth = commandReader.readInt();
			ApplicationMetadata applicationMetadata = getApplicationMetadata(applicationId);

			if (applicationMetadata != null) {
				ImageInfo preferredIcon = getPreferredIcon(applicationMetadata.getIconsList(), preferredIconWidth);

				commandSender.startCommand("get_application_metadata_success"); //$NON-NLS-1$
				commandSender.sendString(applicationMetadata.getApplicationIdentifier());
				commandSender.sendString(applicationMetadata.getVersion());
				commandSender.sendString(applicationMetadata.getName());
				commandSender.sendString(applicationMetadata.getDescription());

				// The icon block starts with a boolean. True is followed by the icon identifier,
				// width, height and image stream; false is sent when no icon was picked or its
				// image is null.
				if (preferredIcon != null) {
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
				commandSender.startCommand("get_application_metadata_error"); //$NON-NLS-1$
				commandSender.sendString("No metadata available for the application"); //$NON-NLS-1$
			}
			commandSender.flushCommand();
		} catch (Exception e) {
			commandSender.startCommand("get_application_metadata_error"); //$NON-NLS-1$
			commandSender.sendString(e.getMessage());
			commandSender.flushCommand();
		}
	}

	private ApplicationMetadata getApplicationMetadata(String applicationId)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		ApplicationMetadata metadata = null;
		ApplicationMetadataProvider provider = ServiceLoaderFactory.getServiceLoader()
				.getService(ApplicationMetadataProvider.class);
		// A missing provider is reported the same way as missing metadata.
		if (provider == null) {
			return null;
		}

		// The first installed application whose identifier equals the requested one wins; if none
		// matches, null is returned.
		for (Application application : this.applicationsManager.getInstalledApplications()) {
			if (application.getIdentifier().equals(applicationId)) {
				metadata = provider.getApplicationMetadata(application);
				break;
			}
		}
		return metadata;
	}

	/**
	 * Scores each icon by preferredWidth minus its width. When both differences are positive the
	 * smaller wins, and when both are zero or negative the one nearer zero wins; when the signs
	 * differ the current pick is kept. An equal difference lets the later icon replace the
	 * earlier. For example, preferred 64 with widths 32, 48 and 128 gives 32, 16 and -64, so index
	 * 1 is chosen and the 48-wide icon is returned.
	 */
	private static ImageInfo getPreferredIcon(ImageInfo[] icons, int preferredWidth) {
		if (icons.length == 0) {
			return null;
		}

		// A negative preferred width returns no icon, so the host gets the false flag.
		if (preferredWidth < 0) {
			return null;
		}

		int selectedIndex = 0;
		int scoreDiff = preferredWidth - icons[selectedIndex].getWidth();

		for (int i = 1; i < icons.length; i++) {
			int nextScoreDiff = preferredWidth - icons[i].getWidth();
			if (scoreDiff > 0 && nextScoreDiff > 0) {
				scoreDiff = Math.min(scoreDiff, nextScoreDiff);
			} else if (scoreDiff <= 0 && nextScoreDiff <= 0) {
				scoreDiff = Math.max(scoreDiff, nextScoreDiff);
			}
			selectedIndex = scoreDiff == nextScoreDiff ? i : selectedIndex;
		}
		return icons[selectedIndex];
	}
}
