/*
 * Handles the "install_application" remote command, reading the payload in a fixed order: id,
 * name, version, description, an icon flag, then icon width, height, identifier and bytes when the
 * flag is set, and last the application binary. Every installed application with the same id is
 * removed before the new binary is installed, and the application is not started. When an
 * ApplicationMetadataProvider exists, metadata is built with one icon and attached after install.
 * That icon is either the sent one, staged in Storage under one fixed key and handed out through
 * IconOneShotInputStream, or the bundled default icon.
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
import ej.wadapps.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class InstallCommandWithMetadata extends AbstractCommand {
	/**
	 * Declared size of the bundled default icon; the image itself is never measured.
	 */
	private static final int DEFAULT_ICON_WIDTH = 32;

	private static final int DEFAULT_ICON_HEIGHT = 32;

	private static final String DEFAULT_ICON_PATH = "/images/application-icon.png";


	/**
	 * One storage key shared by all installs, so a later staged icon overwrites an earlier one
	 * that is still stored.
	 */
	private static final String TEMPORARY_ICON_ID = "tmp-icon";

	private final ApplicationsManager applicationsManager;

	private final Logger logger;

	public InstallCommandWithMetadata() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
		this.logger = Logger.getLogger(InstallCommandWithMetadata.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return "install_application";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			// These reads must follow the sender's field order exactly; a mismatch shifts every
			// later field.
			String applicationId = commandReader.readString();
			String applicationName = commandReader.readString();
			String applicationVersion = commandReader.readString();
			String applicationDescription = commandReader.readString();
			boolean withIcon = commandReader.readBoolean();

			logger.info("Receive an application " + applicationName);

			// Old applications are removed before any icon or binary bytes are read.
			deleteOldApplication(applicationId, applicationName, applicationVersion);

			ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
			ApplicationMetadataProvider applicationMetadataProvider = serviceLoader
					.getService(ApplicationMetadataProvider.class);

			// Stays null when no provider exists; it is only used below under the same provider
			// check.
			DefaultApplicationMetadata metadata = null;
			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);

			if (applicationMetadataProvider != null) {
				int iconWidth;
				int iconHeight;
				String iconIdentifier;
				InputStream iconImage;
				// The sent icon is kept only when both the provider and Storage exist; otherwise
				// the bundled icon is used here and the sent one is discarded further down.
				if (withIcon && storage != null) {
					iconWidth = commandReader.readInt();
					iconHeight = commandReader.readInt();
					iconIdentifier = commandReader.readString();
					// store reads the whole icon stream, so the reader then sits at the binary;
					// the loaded stream is wrapped so that closing it deletes the staged copy.
					storage.store(TEMPORARY_ICON_ID, commandReader.readInputStream());
					iconImage = new IconOneShotInputStream(storage.load(TEMPORARY_ICON_ID));
				} else {
					iconWidth = DEFAULT_ICON_WIDTH;
					iconHeight = DEFAULT_ICON_HEIGHT;
					iconIdentifier = applicationId;
					// getResourceAsStream returns null if the resource is not on the classpath.
					iconImage = InstallCommandWithMetadata.class.getResourceAsStream(DEFAULT_ICON_PATH);
				}

				BasicImageInfo imageInfo = new BasicImageInfo();
				imageInfo.setIdentifier(iconIdentifier);
				imageInfo.setWidth(iconWidth);
				imageInfo.setHeight(iconHeight);
				imageInfo.setImage(iconImage);

				metadata = new DefaultApplicationMetadata(applicationId, new ImageInfo[] { imageInfo }, new ImageInfo[] {},
						new ExtraMetadata[] {});
				metadata.setName(applicationName);
				metadata.setVersion(applicationVersion);
				metadata.setDescription(applicationDescription);
			}

			// Keeps the reader aligned when the icon was flagged but not consumed above. For
			// example, with withIcon true, a provider present and Storage absent, the default icon
			// was chosen, so here the width, height, identifier and image bytes are read and
			// dropped, and the next readInputStream returns the binary.
			if (withIcon && (applicationMetadataProvider == null || storage == null)) {
				// these fields are useless (not recorded above)
				commandReader.readInt();
				commandReader.readInt();
				commandReader.readString();
				// read the inputstream and trash it
				InputStream image = commandReader.readInputStream();
				// Reads byte by byte until -1, so the whole icon is consumed.
				for (int read = image.read(); read != -1; read = image.read()) {
				}
			}

			try (InputStream applicationBinary = commandReader.readInputStream()) {
				logger.info("Install the application " + applicationName);
				// The application is registered under the sent id, the same value
				// deleteOldApplication matched against.
				Application application = applicationsManager.install(applicationBinary, applicationId, applicationVersion);
				logger.info("Install the application Done " + applicationName);

				if (applicationMetadataProvider != null) {
					logger.info("Set the application metadata");
					// metadata is non-null here, since it was built under the same provider check.
					applicationMetadataProvider.setApplicationMetadata(application, metadata);
					logger.info("Set the application metadata done");
				}
				// Success is sent only after install and metadata complete; no start is attempted.
				commandSender.startCommand("install_application_success");
				commandSender.flushCommand();
			}

		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException
				| IOException e) {
			// Only these exception types produce an error reply, with the message or a fixed
			// fallback when the message is null.
			logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand("install_application_error");
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

	/**
	 * Each installed application whose identifier equals the id, not just the first, is stopped if
	 * STARTED and then uninstalled; the name is used only in log messages.
	 */
	private void deleteOldApplication(String applicationId, String applicationName, String applicationVersion)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		Application[] installedApplications = this.applicationsManager.getInstalledApplications();
		for (Application application : installedApplications) {
			if (application.getIdentifier().equals(applicationId)) {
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

	/**
	 * Implementation of an {@link ImageInfo}.
	 */
	private class BasicImageInfo implements ImageInfo {

		private String identifier;
		private int width;
		private int height;
		/**
		 * The stream is held as given, so getImage returns the same object on every call and its
		 * bytes can be read only once.
		 */
		private InputStream image;

		/**
		 * Gets the identifier of that image.
		 *
		 * @return
		 *         the identifier of that image.
		 * @see ImageInfo#getIdentifier()
		 */
		@Override
		public String getIdentifier() {
			return this.identifier;
		}

		/**
		 * @param identifier
		 *            the identifier to set
		 */
		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		/**
		 * Gets this image width.
		 *
		 * @return
		 *         this image width.
		 * @see ImageInfo#getWidth()
		 */
		@Override
		public int getWidth() {
			return this.width;
		}

		/**
		 * @param width
		 *            the width to set
		 */
		public void setWidth(int width) {
			this.width = width;
		}

		/**
		 * Gets this image height.
		 *
		 * @return
		 *         this image height.
		 * @see ImageInfo#getHeight()
		 */
		@Override
		public int getHeight() {
			return this.height;
		}

		/**
		 * @param height
		 *            the height to set
		 */
		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * Gets this image content.
		 *
		 * @return
		 *         the image input stream.
		 * @see ImageInfo#getImage()
		 */
		@Override
		public InputStream getImage() throws IOException {
			return this.image;
		}

		/**
		 * @param image
		 *            the image to set
		 */
		public void setImage(InputStream image) {
			this.image = image;
		}

	}

	/**
	 * An input stream that closes its parent and removes the temporary icon from the storage when being closed.
	 */
	private class IconOneShotInputStream extends InputStream {
		/** Parent */
		private final InputStream in;

		/**
		 * Creates an input stream wrapper from the specified input stream.
		 *
		 * @param in
		 *            parent
		 */
		public IconOneShotInputStream(InputStream in) {
			this.in = in;
		}

		@Override
		public int available() throws IOException {
			// Every read and positioning call delegates unchanged to the stored icon stream.
			return this.in.available();
		}

		@Override
		public int read() throws IOException {
			return this.in.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return this.in.read(b, off, len);
		}

		@Override
		public long skip(long n) throws IOException {
			return this.in.skip(n);
		}

		@Override
		public boolean markSupported() {
			return this.in.markSupported();
		}

		@Override
		public synchronized void reset() throws IOException {
			this.in.reset();
		}

		@Override
		public synchronized void mark(int readlimit) {
			this.in.mark(readlimit);
		}

		@Override
		public void close() throws IOException {
			// The parent is closed first, then Storage is looked up again and the fixed key
			// removed; this wrapper is only built when Storage was found while handling the
			// command.
			this.in.close();

			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
			storage.remove(TEMPORARY_ICON_ID);
		}
	}
}
