/*
 * Handles the "install_application" remote command. It reads the id, name, version, description
 * and an icon flag, then any icon data, and finally the application binary, all in the sender's
 * order. When an ApplicationMetadataProvider service exists it builds metadata with one icon. It
 * then removes any installed application with the same id, installs the binary, attaches the
 * metadata and replies with success or an error message. A received icon is staged in Storage
 * under a fixed key, and its wrapper stream deletes that entry when closed.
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

/**
 *
 * This command installs a new application.
 * 
 */
@Deprecated
public class InstallCommandWithMetadata extends AbstractCommand {
	
	/**
	 * Width and height given to the packaged default icon. They are used when a metadata provider
	 * exists but no icon was sent, or when there is no Storage service to hold one.
	 */
	private static final int DEFAULT_ICON_WIDTH = 32;
	private static final int DEFAULT_ICON_HEIGHT = 32;
	private static final String DEFAULT_ICON_PATH = "/images/application-icon.png";
	/**
	 * Storage key for a received icon. The entry is deleted by IconOneShotInputStream.close.
	 */
	private static final String TEMPORARY_ICON_ID = "tmp-icon";

	/**
	 * Resolved once, when the command object is built, and shared by both install and
	 * deleteOldApplication.
	 */
	private final ApplicationsManager applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
	private final Logger logger = Logger.getLogger(InstallCommandWithMetadata.class.getSimpleName());

	/**
	 * Returns the name the managed command
	 *
	 * @return the name the managed command
	 */
	@Override
	public String getManagedCommand() {
		return "install_application";
	}

	/**
	 * Invokes when the command is received
	 *
	 * @param commandReader
	 *            the command reader
	 * @param commandSender
	 *            the command sender
	 */
	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			// The fields must be read in exactly this wire order: id, name, version, description,
			// then the icon flag.
			String applicationId = commandReader.readString();
			String applicationName = commandReader.readString();
			String applicationVersion = commandReader.readString();
			String applicationDescription = commandReader.readString();
			boolean withIcon = commandReader.readBoolean();
			this.logger.info("Receive an application " + applicationName);

			// set the metadata
			ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
			ApplicationMetadataProvider applicationMetadataProvider = serviceLoader.getService(ApplicationMetadataProvider.class);
			// Stays null when no provider is registered. It is only passed on inside a matching
			// provider check further down.
			DefaultApplicationMetadata metadata = null;
			int iconWidth;
			int iconHeight;
			String iconIdentifier;
			InputStream iconImage;
			Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
			if(applicationMetadataProvider!=null) {
				// When the flag is set but Storage is missing, the icon fields are not read here.
				// They are consumed and discarded by the block below, so the binary is still read
				// from the right place.
				if(withIcon && storage!=null) {
					iconWidth = commandReader.readInt();
					iconHeight = commandReader.readInt();
					iconIdentifier = commandReader.readString();
					// The icon bytes are copied into storage and reopened from it. This moves the
					// command stream past the icon before the binary is read, and the wrapper
					// removes the stored copy on close.
					storage.store(TEMPORARY_ICON_ID, commandReader.readInputStream());
					iconImage = new IconOneShotInputStream(storage.load(TEMPORARY_ICON_ID));
				} else {
					iconWidth = DEFAULT_ICON_WIDTH;
					iconHeight = DEFAULT_ICON_HEIGHT;
					// Without a received icon, the application id serves as the icon identifier.
					iconIdentifier = applicationId;
					iconImage = InstallCommandWithMetadata.class.getResourceAsStream(DEFAULT_ICON_PATH);
				}
				BasicImageInfo imageInfo = new BasicImageInfo();
				imageInfo.setIdentifier(iconIdentifier);
				imageInfo.setWidth(iconWidth);
				imageInfo.setHeight(iconHeight);
				imageInfo.setImage(iconImage);
				// Metadata carries exactly one icon, with empty image and extra-metadata arrays.
				metadata = new DefaultApplicationMetadata(applicationId, new ImageInfo[]{imageInfo}, new ImageInfo[]{}, new ExtraMetadata[]{});
				metadata.setName(applicationName);
				metadata.setVersion(applicationVersion);
				metadata.setDescription(applicationDescription);
			}
			
			// useless icon bytes in the command
			if(withIcon && (applicationMetadataProvider==null || storage==null)) {
				// When the flag is set and the icon was not read above, its width, height, identifier
				// and image are read and discarded. This keeps the stream positioned at the binary.
				commandReader.readInt();
				commandReader.readInt();
				commandReader.readString();
				InputStream image = commandReader.readInputStream();
				// Drains the discarded image to its end so that the next readInputStream starts at
				// the binary.
				for(int b = image.read(); b!=-1; b = image.read()) {
				}
			}
			
			// Try-with-resources closes the binary stream only after the finally block below has
			// drained it.
			try (InputStream applicationBinary = commandReader.readInputStream()) {
				try {
					// Any installed application with the same id is stopped and uninstalled before the
					// install. A later failure therefore leaves no application with that id installed.
					deleteOldApplication(applicationId, applicationName, applicationVersion);
					// install and set metadata
					this.logger.info("Install the application " + applicationName);
					// The Application returned by install is the object that the metadata is
					// attached to.
					Application application = applicationsManager.install(applicationBinary, applicationId, applicationVersion);
					this.logger.info("Install the application Done " + applicationName);
					// When this check passes, metadata was built above and is not null.
					if(applicationMetadataProvider!=null){
						this.logger.info("Set the application metadata");
						applicationMetadataProvider.setApplicationMetadata(application, metadata);
						this.logger.info("Set the application metadata done");
					}
				} finally {
					// read all data
					for (int i = applicationBinary.read(); i != -1; i = applicationBinary.read()) {
					}
				}
				// Sent only when install and any metadata step finish without an exception.
				commandSender.startCommand("install_application_success");
				commandSender.flushCommand();
			}
		} catch (UnsupportedOperationException | IllegalStateException | SecurityException | ApplicationOperationException | IOException e) {
			// Each listed exception, including I/O errors while reading fields, produces one error
			// reply. The reply carries the exception message, or a fixed fallback text when the
			// message is null.
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand("install_application_error");
			if(e.getMessage()!=null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

	/**
	 * Scans every installed application and handles each one whose identifier equals
	 * applicationId, not just the first. Any exception it throws propagates to commandReceived and
	 * ends as an error reply.
	 */
	private void deleteOldApplication(String applicationId, String applicationName, String applicationVersion) throws IllegalStateException, SecurityException, ApplicationOperationException {
		for (Application application : this.applicationsManager.getInstalledApplications()) {
			if (application.getIdentifier().equals(applicationId)) {
				Application.State state = application.getState();
				// stop the application
				if(state.equals(Application.State.STARTED)) {
					this.logger.info("Stop an old application " + applicationName);
					application.stop();
				}
				// uninstall the previous version of this
				// application
				this.logger.info("Uninstall an old application " + applicationName);
				application.uninstall();
			}
		}
	}
	
	/**
	 * Plain mutable holder for the icon fields. getImage returns the same stream object on every
	 * call, so its bytes can be consumed only once.
	 */
	private class BasicImageInfo implements ImageInfo {

		private String identifier;
		private int width;
		private int height;
		private InputStream image;
		
		public BasicImageInfo() {
		}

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
			return this.image ;
		}

		public void setImage(InputStream image) {
			this.image = image;
		}		
	}

	/**
	 * Forwards every stream call to the wrapped storage stream. On close it also removes the
	 * staged icon entry.
	 */
	private class IconOneShotInputStream extends InputStream {
		
		private final InputStream in;

		public IconOneShotInputStream(InputStream in) {
			this.in = in;
		}

		public int available() throws IOException {
			return this.in.available();
		}

		public int read() throws IOException {
			return this.in.read();
		}

		public int read(byte[] b, int off, int len) throws IOException {
			return this.in.read(b, off, len);
		}

		public long skip(long n) throws IOException {
			return this.in.skip(n);
		}

		public boolean markSupported() {
			return this.in.markSupported();
		}

		public synchronized void reset() throws IOException {
			this.in.reset();
		}

		public synchronized void mark(int readlimit) {
			this.in.mark(readlimit);
		}

		@Override
		public void close() throws IOException {
			this.in.close();
			// Storage is looked up again here rather than held in a field.
			ServiceLoaderFactory.getServiceLoader().getService(Storage.class).remove(TEMPORARY_ICON_ID);
		}
	}
}
