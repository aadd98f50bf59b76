/*
 * Handles "set_metadata" for an already installed application. It reads a leading int, then the id
 * and name, and looks up the application. If found and a metadata provider exists, it reads the
 * description and a counted list of icons, stores each icon's bytes in Storage and passes the
 * metadata to the provider. Missing applications give an error reply, while a missing provider
 * still gives a success reply with a note.
 */
package com.bravetor.wadapps.rcommand;

import com.bravetor.wadapps.metadata.DefaultApplicationMetadata;
import com.bravetor.wadapps.rcommand.util.BasicImageInfo;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.management.ApplicationMetadataProvider;
import ej.wadapps.management.ExtraMetadata;
import ej.wadapps.management.ImageInfo;
import ej.wadapps.storage.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This command sets the application metadata.
 *
 */
public class SetApplicationMetadataCommand extends AbstractCommand {

	private final ApplicationsManager applicationsManager = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);
	private final Logger logger = Logger.getLogger(InstallApplicationCommand.class.getSimpleName());

	/**
	 * Returns the name the managed command
	 *
	 * @return the name the managed command
	 */
	@Override
	protected String getManagedCommand() {
		return "set_metadata";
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
			// The leading int is read and discarded, only so that the reader moves past it.
			commandReader.readInt();
			String applicationId = commandReader.readString();
			String applicationName = commandReader.readString();
			// Returns null when no installed application has this id.
			Application application = searchForApplication(applicationId);
			if(application!=null){
				ServiceLoader serviceLoader = ServiceLoaderFactory.getServiceLoader();
				ApplicationMetadataProvider applicationMetadataProvider = serviceLoader.getService(ApplicationMetadataProvider.class);
				// The description and icons are read only on this branch.
				if(applicationMetadataProvider!=null) {
					String applicationDescription = commandReader.readString();
	
					this.logger.info("Set the application metadata for " + applicationName);
	
					int iconsNumber = commandReader.readInt();
					// A negative count becomes an IOException, which the catch below turns into a
					// set_metadata_error reply.
					if (iconsNumber < 0) {
						throw new IOException("Invalid icons number: " + iconsNumber);
					}
					List<ImageInfo> icons = new ArrayList<>();
					Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
					for(int i=0;i<iconsNumber;i++) {
						BasicImageInfo icon = new BasicImageInfo();
						// The identifier gets a "tmp_icon_" prefix: a sent id "big" becomes
						// "tmp_icon_big". The icon's bytes are stored in Storage under that same
						// key.
						icon.setIdentifier("tmp_icon_" + commandReader.readString());
						icon.setWidth(commandReader.readInt());
						icon.setHeight(commandReader.readInt());
						storage.store(icon.getIdentifier(), commandReader.readInputStream());
						icons.add(icon);
					}
	
					// The version is taken from the installed application, not from the command.
					DefaultApplicationMetadata metadata = new DefaultApplicationMetadata(applicationId, icons.toArray(new ImageInfo[icons.size()]) , new ImageInfo[0], new ExtraMetadata[0]);
					metadata.setName(applicationName);
					metadata.setDescription(applicationDescription);
					metadata.setVersion(application.getVersion());
					applicationMetadataProvider.setApplicationMetadata(application, metadata);
					this.logger.info("Set the application metadata Done");
				} else {
					this.logger.warning("No implementation of ApplicationMetadataProvider found.");
					// With no provider, success is still reported, and the message says the
					// metadata was ignored.
					commandSender.startCommand("set_metadata_success");
					commandSender.sendString("No ApplicationMetadataProvider found, metadata ignored.");
					commandSender.flushCommand();
					return;
				}
				commandSender.startCommand("set_metadata_success");
				// An empty string follows success, so every reply from this command carries one
				// string.
				commandSender.sendString("");
				commandSender.flushCommand();
			} else {
				this.logger.warning("Application " + applicationId + " (" + applicationName + ") is not installed; metadata ignored");
				commandSender.startCommand("set_metadata_error");
				commandSender.sendString("No application found with id " + applicationId + " (" + applicationName + ")");
				commandSender.flushCommand();
			}
		} catch (SecurityException | IOException e) {
			// Sends the exception message, or a fixed fallback when the message is null.
			this.logger.log(Level.SEVERE, e.getMessage(), e);
			commandSender.startCommand("set_metadata_error");
			if(e.getMessage()!=null) {
				commandSender.sendString(e.getMessage());
			} else {
				commandSender.sendString("board internal error");
			}
			commandSender.flushCommand();
		}
	}

	/**
	 * Linear scan of the installed applications that returns the first with an equal identifier,
	 * or null when none matches.
	 */
	private Application searchForApplication(String applicationId) {
		for (Application app : this.applicationsManager.getInstalledApplications()) {
			if (applicationId.equals(app.getIdentifier())){
				return app;
			}
		}
		return null;
	}
}
