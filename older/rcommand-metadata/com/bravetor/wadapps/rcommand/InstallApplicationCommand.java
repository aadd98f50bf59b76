/*
 * Handles the INSTALL_APPLICATION_PLUS command, which carries id, name, version, description, an
 * icon count, that many icons (identifier, width, height, bytes) and finally the application
 * binary. Each icon's bytes are stored in Storage under "tmp_icon_" plus its identifier.
 * BasicImageInfo loads them only when getImage is called, through a OneShotInputStream that
 * deletes the entry on close. After the binary stream is opened, the icon count is checked, old
 * applications with the same id are removed, the binary is installed and metadata is attached if a
 * provider exists. The rest of the binary is drained before any reply.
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
import ej.wadapps.management.ImageInfo;
import ej.wadapps.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RCommand server interface installing an application together with its metadata and icons.
 */
public class InstallApplicationCommand extends AbstractCommand {

	private final ApplicationsManager applicationsManager;
	private final Logger logger;

	public InstallApplicationCommand() {
		this.applicationsManager = ServiceLoaderFactory.getServiceLoader()
				.getService(ApplicationsManager.class);

		this.logger = Logger.getLogger(InstallApplicationCommand.class.getSimpleName());
	}

	@Override
	public String getManagedCommand() {
		return CommandConstants.INSTALL_APPLICATION_PLUS;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {

			// The field order here must match the sender; each read consumes the next field.
			String applicationId = commandReader.readString();
			String applicationName = commandReader.readString();
			String applicationVersion = commandReader.readString();
			String applicationDescription = commandReader.readString();

			this.logger.info("Receive an application " + applicationName);

			// icons
			int iconCount = commandReader.readInt();
			List<ImageInfo> iconList = new ArrayList<>();

			// Looked up once and used for every icon; the same service is looked up again when
			// icons are read back.
			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);

			// A negative count skips the loop, so no icon is read, and the count is rejected only
			// after the binary stream is opened. For example, a count of -1 gives zero icons, the
			// binary is read next, and the IOException is thrown inside the block whose finally
			// drains it.
			for (int i = 0; i < iconCount; i++) {
				BasicImageInfo icon = new BasicImageInfo();
				// The prefixed identifier is both the ImageInfo identifier and the storage key: a
				// sent identifier "main" gives the key "tmp_icon_main", and two icons with the
				// same sent identifier share one key.
				icon.setIdentifier("tmp_icon_" + commandReader.readString());
				icon.setWidth(commandReader.readInt());
				icon.setHeight(commandReader.readInt());

				// Each icon's bytes are stored before the next icon's fields are read, which keeps
				// the reader aligned.
				storage.store(icon.getIdentifier(), commandReader.readInputStream());

				iconList.add(icon);
			}
			ImageInfo[] icons = iconList.toArray(new ImageInfo[iconList.size()]);

			// May be null; the metadata is still built but is then never attached.
			ApplicationMetadataProvider applicationMetadataProvider = ServiceLoaderFactory.getServiceLoader()
					.getService(ApplicationMetadataProvider.class);

			DefaultApplicationMetadata metadata = new DefaultApplicationMetadata(
					applicationId,
					icons,
					new ImageInfo[0]);
			metadata.setName(applicationName);
			metadata.setVersion(applicationVersion);
			metadata.setDescription(applicationDescription);

			// Closed by try-with-resources after the finally block has drained it.
			try (InputStream applicationBinary = commandReader.readInputStream()) {
				try {
					// checked once the payloads are read, so that the finally block discards the binary
					if (iconCount < 0) {
						throw new IOException("Invalid icon count: " + iconCount);
					}
					// Removal runs inside the inner try, so if it fails the finally block still
					// drains the binary.
					deleteOldApplication(applicationId, applicationName, applicationVersion);
					this.logger.info("Install the application " + applicationName);
					Application application = this.applicationsManager
							.install(applicationBinary, applicationId,
									applicationVersion);
					this.logger.info("Install the application Done " + applicationName);

					if (applicationMetadataProvider != null) {
						// No start follows; the application stays installed but not started.
						applicationMetadataProvider.setApplicationMetadata(application, metadata);
					}
				} finally {
					// discard the rest of the application binary so that the command parser is not blocked
					while (applicationBinary.read() != -1) {
						//
					}
				}

				// Sent only after the drain in the finally block has finished.
				commandSender.startCommand(CommandConstants.INSTALL_APPLICATION_PLUS_SUCCESS);
				commandSender.flushCommand();
			}
		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException
				| IOException e) {
			// Only these exception types produce an error reply.
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand(CommandConstants.INSTALL_APPLICATION_PLUS_ERROR);
			if (e.getMessage() != null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

	private void deleteOldApplication(String applicationId, String applicationName, String applicationVersion)
			throws IllegalStateException, SecurityException, ApplicationOperationException {
		// Stop and uninstall a previous version of this application :
		for (Application application : this.applicationsManager.getInstalledApplications()) {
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
	 * Holds no stream: each getImage call loads the stored icon anew from Storage by its
	 * identifier.
	 */
	private class BasicImageInfo implements ImageInfo {

		private String identifier;
		private int width;
		private int height;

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
			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
			// Closing the returned stream removes the stored icon under this identifier.
			return new OneShotInputStream(this.identifier, storage.load(this.identifier));
		}
	}

	/**
	 * {@link InputStream} implementation that removes the stored data when it is closed.
	 */
	private class OneShotInputStream extends InputStream {

		/**
		 * The storage key that is removed when this stream is closed.
		 */
		private final String id;
		private final InputStream in;

		public OneShotInputStream(String id, InputStream in) {
			super();
			this.id = id;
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
			// The parent is closed first, then the key is removed; Storage is looked up again
			// here.
			this.in.close();
			final Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
			storage.remove(id);
		}

	}

}
