/*
 * Answers the "device_info" remote command with device, firmware and icon details read from
 * services. A host that sends version 1 or later gets a leading format number and two trailing
 * permission flags; the host reads fields by position, so their order is the reply format.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Product;

public class DeviceInfoCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "device_info"; //$NON-NLS-1$
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		Product product = ServiceLoaderFactory.getServiceLoader().getService(Product.class);
		IconInfoProvider iconInfoProvider = ServiceLoaderFactory.getServiceLoader()
				.getService(IconInfoProvider.class);
		int hostVersion;
		// Any failure to read the version falls back to 0 and the older layout.
		try {
			hostVersion = commandReader.readInt();
		} catch (Throwable t) {
			// old host that sends no version
			hostVersion = 0;
		}

		commandSender.startCommand("device_info_success"); //$NON-NLS-1$

		if (hostVersion >= 1) {
			commandSender.sendInt(1); // format version
		}
		commandSender.sendString(product.getDeviceIdentifier()); // deviceId
		commandSender.sendString(product.getFirmwareIdentifier()); // firmwareId
		commandSender.sendString(product.getFirmwareVersion()); // firmwareVersion
		// The boolean tells the host whether width and height ints follow.
		if (iconInfoProvider != null) {
			commandSender.sendBoolean(true); // has icon
			commandSender.sendInt(iconInfoProvider.getAcceptedIconWidth()); // accepted width
			commandSender.sendInt(iconInfoProvider.getAcceptedIconHeight()); // accepted height
		} else {
			commandSender.sendBoolean(false); // has no icon
		}

		if (hostVersion >= 1) {
			// Boolean.getBoolean is true only when the system property equals "true", ignoring
			// case, so an unset property reports false.
			commandSender.sendBoolean(Boolean.getBoolean("com.bravetor.wadapps.allowSignedCommands")); // signed commands allowed //$NON-NLS-1$
			commandSender.sendBoolean(Boolean.getBoolean("com.bravetor.wadapps.allowUnsignedCommands")); // unsigned commands allowed //$NON-NLS-1$
		}

		commandSender.flushCommand();
	}

}
