/*
 * Stores or clears a shared property on request. It reads a name, a presence flag and an optional
 * value, passes them to the registry, and then replies with success or an error text.
 */
package com.bravetor.wadapps.rcommand;

import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.property.SharedProperties;
import ej.wadapps.property.SharedPropertiesFactory;

public class SetSharedPropertyCommand extends AbstractCommand{
	
	@Override
	public String getManagedCommand() {
		return CommandConstants.SET_SHARED_PROPERTY;
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			SharedProperties sharedProp = SharedPropertiesFactory.getSharedProperties();
			// A missing registry is reported before the request is read, so no property is
			// changed.
			if (sharedProp == null) {
				commandSender.startCommand(CommandConstants.SET_SHARED_PROPERTY_ERROR);
				commandSender.sendString("No SharedProperties registry"); //$NON-NLS-1$
			}
			else {
				// Read the key
				String propertyName = commandReader.readString();
				// Boolean to indicate if we have a value or it is null
				boolean hasValue = commandReader.readBoolean();
				// The value string is present only when the flag is true; a false flag hands null
				// to setProperty.
				String value = hasValue ? commandReader.readString() : null; 
				
				sharedProp.setProperty(propertyName, value);
				// The success reply has no payload; the flush that follows sends it.
				commandSender.startCommand(CommandConstants.SET_SHARED_PROPERTY_SUCCESS);
			}
			commandSender.flushCommand();
		}
		catch (Exception e) {
			commandSender.startCommand(CommandConstants.SET_SHARED_PROPERTY_ERROR);
			commandSender.sendString(e.getMessage());
			commandSender.flushCommand();
		}

	}

}
