/*
 * Replies to a shared-property lookup. It reads a property name from the request and looks it up
 * in the registry from SharedPropertiesFactory. It then replies with success, a presence flag and,
 * when found, the value; otherwise it sends an error carrying a message.
 */
package com.bravetor.wadapps.rcommand;

import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.property.SharedProperties;
import ej.wadapps.property.SharedPropertiesFactory;

public class GetSharedPropertyCommand extends AbstractCommand{
	
	@Override
	public String getManagedCommand() {
		return CommandConstants.GET_SHARED_PROPERTY;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			SharedProperties sharedProp = SharedPropertiesFactory.getSharedProperties();
			// Without a registry the error is sent before anything is read, so the property name
			// is left unread in the request.
			if (sharedProp == null) {
				commandSender.startCommand(CommandConstants.GET_SHARED_PROPERTY_ERROR);
				commandSender.sendString("No SharedProperties registry"); //$NON-NLS-1$
			}
			else {
				// Read the property name
				String propertyName = commandReader.readString();
				// Get the property 
				String value = sharedProp.getProperty(propertyName);
				commandSender.startCommand(CommandConstants.GET_SHARED_PROPERTY_SUCCESS);
				// Look for a value
				if (value != null) {
					// Reply layout: the flag true, then the value. A missing property gives only
					// the flag false, still under the success name.
					commandSender.sendBoolean(true);
					commandSender.sendString(value);
				}
				else {
					commandSender.sendBoolean(false);
				}
			}

			// Flushes whichever reply was started in either branch.
			commandSender.flushCommand();
		}
		catch (Exception e) {
			commandSender.startCommand(CommandConstants.GET_SHARED_PROPERTY_ERROR);
			commandSender.sendString(e.getMessage());
			commandSender.flushCommand();
		}

	}

}
