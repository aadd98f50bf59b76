/*
 * Handles the install_application remote command: it reads the application id, name, version,
 * description and an icon flag, then optional icon fields, then the application binary, all from
 * one sequential CommandReader. When an ApplicationMetadataProvider service exists, the fields are
 * packed into a DefaultApplicationMetadata with one icon, using the sent icon or a bundled
 * default. Installed applications with the same id are removed first, then the binary is installed
 * and the metadata attached. The reply is install_application_success with no payload, or
 * install_application_error with a message string.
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
import ej.wadapps.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Install command with application metadata.
 */
@Deprecated
public class InstallCommandWithMetadata
		extends AbstractCommand {

	/**
	 * Size and resource path of the bundled fallback icon, used when no icon is sent or no Storage
	 * service exists.
	 */
	private static final int DEFAULT_ICON_WIDTH = 32;
	private static final int DEFAULT_ICON_HEIGHT = 32;
	private static final String DEFAULT_ICON_PATH = "/images/application-icon.png"; //$NON-NLS-$1$
	/**
	 * Storage key for the received icon bytes. Because the key is fixed, each install overwrites
	 * the previous temporary icon.
	 */
	private static final String TEMPORARY_ICON_ID = "tmp-icon"; //$NON-NLS-$1$

	/**
	 * Looked up once, when the command object is built, and reused for every received command.
	 */
	private final ApplicationsManager applicationsManager = ServiceLoaderFactory.getServiceLoader()
			.getService(ApplicationsManager.class);
	private final Logger logger = Logger.getLogger(InstallCommandWithMetadata.class.getSimpleName());

	@Override
	public String getManagedCommand() {
		return "install_application"; // PROTOCOL_RCOMMAND.INSTALL_APP_COMMAND //$NON-NLS-$1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {

			// START PROTOCOL_RCOMMAND.INSTALL_APP_COMMAND

			// id: string
			String applicationId = commandReader.readString();

			// application name: string
			String applicationName = commandReader.readString();

			// application version: string
			String applicationVersion = commandReader.readString();

			// application description: string
			String applicationDescription = commandReader.readString();

			// has embedded icon: bool
			boolean withIcon = commandReader.readBoolean();

			this.logger.info("Receive an application " + applicationName); //$NON-NLS-$1$

			ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
			ApplicationMetadataProvider applicationMetadataProvider = serviceLoader
					.getService(ApplicationMetadataProvider.class);
			DefaultApplicationMetadata metadata = null;
			// Storage is optional. If it is null, a sent icon cannot be kept, so its fields are
			// read and thrown away below instead.
			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);

			if (applicationMetadataProvider != null) {

				int iconWidth;
				int iconHeight;
				String iconIdentifier;
				InputStream iconImage;

				// Icon fields are read only when the sender set the flag and there is somewhere to
				// store the bytes. Otherwise the default icon is used and the id doubles as the
				// icon identifier.
				if (withIcon && storage != null) {

					// icon width: int
					iconWidth = commandReader.readInt();

					// icon height: int
					iconHeight = commandReader.readInt();

					// icon id: string
					iconIdentifier = commandReader.readString();

					// The storage contract is to consume all the icon bytes stream.
					storage.store(TEMPORARY_ICON_ID, commandReader.readInputStream());
					// The wrapper removes the stored temporary icon when the metadata consumer
					// closes the stream.
					iconImage = new IconOneShotInputStream(storage.load(TEMPORARY_ICON_ID));
				} else {

					// Default icon data
					iconWidth = DEFAULT_ICON_WIDTH;
					iconHeight = DEFAULT_ICON_HEIGHT;
					iconIdentifier = applicationId;
					iconImage = InstallCommandWithMetadata.class.getResourceAsStream(DEFAULT_ICON_PATH);
				}

				// The only icon goes into the first array and the second array is left empty; both
				// arrays go to the DefaultApplicationMetadata constructor.
				BasicImageInfo imageInfo = new BasicImageInfo();
				imageInfo.setIdentifier(iconIdentifier);
				imageInfo.setWidth(iconWidth);
				imageInfo.setHeight(iconHeight);
				imageInfo.setImage(iconImage);

				metadata = new DefaultApplicationMetadata(applicationId, new ImageInfo[] { imageInfo },
						new ImageInfo[] {});
				metadata.setName(applicationName);
				metadata.setVersion(applicationVersion);
				metadata.setDescription(applicationDescription);
			}

			// The icon is read here only if it was not read above.
			if (withIcon && (applicationMetadataProvider == null || storage == null)) {

				// icon width: int
				commandReader.readInt();

				// icon height: int
				commandReader.readInt();

				// icon id: string
				commandReader.readString();

				// Need to consume all icon data
				InputStream image = commandReader.readInputStream();
				// Drains the icon bytes so the next read starts at the application binary field.
				for (int read = image.read(); read != -1; read = image.read()) {
					// internally consume icon data
				}
			}

			// application bytes: InputStream
			try (InputStream applicationBinary = commandReader.readInputStream();) {

				// END PROTOCOL_RCOMMAND.INSTALL_APP_COMMAND

				try {
					// Every installed application with the same id is stopped and uninstalled before the
					// install, so a failed install leaves no version of that id installed.
					deleteOldApplication(applicationId, applicationName, applicationVersion);

					// Install application
					this.logger.info("Install the application " + applicationName); //$NON-NLS-$1$
					// The install reads the binary stream. The finally block below drains whatever
					// it left, even on failure, so no bytes of this command stay unread.
					Application application = this.applicationsManager.install(applicationBinary, applicationId,
							applicationVersion);
					this.logger.info("Install the application Done " + applicationName); //$NON-NLS-$1$

					// Set metadata if needed
					if (applicationMetadataProvider != null) {
						// Metadata is attached only after a successful install, and success is
						// reported only once this step is also done.
						this.logger.info("Set the application metadata"); //$NON-NLS-$1$
						applicationMetadataProvider.setApplicationMetadata(application, metadata);
						this.logger.info("Set the application metadata done"); //$NON-NLS-$1$
					}
				} finally {
					// Consume all data
					for (int read = applicationBinary.read(); read != -1; read = applicationBinary.read()) {
						// no-op
					}
				}
				commandSender.startCommand("install_application_success"); // PROTOCOL_RCOMMAND.INSTALL_APP_SUCCESS //$NON-NLS-$1$
				commandSender.flushCommand();
			}
		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException
				| IOException e) {
			// Only the listed exception types reach here; any other runtime exception leaves the
			// method with no reply sent. A null message is replaced by a fixed text.
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand("install_application_error"); // PROTOCOL_RCOMMAND.INSTALL_APP_ERROR //$NON-NLS-$1$

			// message: string
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error"); //$NON-NLS-$1$
			}
			commandSender.flushCommand();
		}

	}

	/**
	 * Walks every installed application and acts on each one whose identifier equals the given id,
	 * so duplicates are all removed. A STARTED application is stopped before uninstall. The name
	 * is used only in log lines, and any failure propagates to the caller's catch.
	 */
	private void deleteOldApplication(String applicationId, String applicationName, String applicationVersion)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		for (Application application : this.applicationsManager.getInstalledApplications()) {
			if (application.getIdentifier().equals(applicationId)) {
				Application.State state = application.getState();
				if (state.equals(Application.State.STARTED)) {
					this.logger.info("Stop an old application " + applicationName); //$NON-NLS-$1$
					application.stop();
				}
				this.logger.info("Uninstall an old application " + applicationName); //$NON-NLS-$1$
				application.uninstall();
			}
		}
	}

	/**
	 * Plain mutable holder for one icon. getImage returns the same stream instance on every call,
	 * so it can be read only once.
	 */
	private class BasicImageInfo implements ImageInfo {

		private String identifier;
		private int width;
		private int height;
		private InputStream image;

		@Override
		public String getIdentifier() {
			return this.identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		@Override
		public int getWidth() {
			return this.width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		@Override
		public int getHeight() {
			return this.height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		@Override
		public InputStream getImage() throws IOException {
			return this.image;
		}

		public void setImage(InputStream image) {
			this.image = image;
		}
	}

	/**
	 * Delegates every stream operation to the wrapped stream, except close, which also deletes the
	 * temporary icon from Storage.
	 */
	private class IconOneShotInputStream extends InputStream {

		private final InputStream in;

		public IconOneShotInputStream(InputStream in) {
			this.in = in;
		}

		@Override
		public int available() throws IOException {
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
			// Storage is looked up again here rather than captured, and the entry is removed after
			// the underlying stream is closed.
			this.in.close();
			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
			storage.remove(TEMPORARY_ICON_ID);
		}
	}

}
