/*
 * Answers the "device_info" remote command with one reply holding the product's device identifier,
 * firmware identifier and firmware version, then details on whether icons are accepted.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Product;

public class DeviceInfoCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "device_info";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		Product product = ServiceLoaderFactory.getServiceLoader().getService(Product.class);

		IconInfoProvider iconInfoProvider = ServiceLoaderFactory.getServiceLoader().getService(IconInfoProvider.class);

		commandSender.startCommand("device_info_success");
		commandSender.sendString(product.getDeviceIdentifier());
		commandSender.sendString(product.getFirmwareIdentifier());
		commandSender.sendString(product.getFirmwareVersion());

		// The flag is true only when an icon info provider service is registered, and only then do
		// the accepted width and height follow, so a reader must check it before reading two more
		// ints.
		boolean acceptIcon = iconInfoProvider != null;
		commandSender.sendBoolean(acceptIcon);
		if (acceptIcon) {
			commandSender.sendInt(iconInfoProvider.getAcceptedIconWidth());
			commandSender.sendInt(iconInfoProvider.getAcceptedIconHeight());
		}

		commandSender.flushCommand();
	}

}
