// Stand-in for the platform library (ej.wadapps.admin): the identifiers of the device and its
// firmware.
package ej.wadapps.admin;

public interface Product {

	String getDeviceIdentifier();

	String getFirmwareIdentifier();

	String getFirmwareVersion();
}
