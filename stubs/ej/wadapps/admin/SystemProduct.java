// Stand-in for the platform library (ej.wadapps.admin): the product, from the system properties
// ej.wadapps.device.id, ej.wadapps.firmware.id and ej.wadapps.firmware.version.
package ej.wadapps.admin;

public class SystemProduct implements Product {

	@Override
	public String getDeviceIdentifier() {
		return System.getProperty("ej.wadapps.device.id");
	}

	@Override
	public String getFirmwareIdentifier() {
		return System.getProperty("ej.wadapps.firmware.id");
	}

	@Override
	public String getFirmwareVersion() {
		return System.getProperty("ej.wadapps.firmware.version");
	}
}
