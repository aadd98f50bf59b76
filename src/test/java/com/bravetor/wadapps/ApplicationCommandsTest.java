/*
 * Drives the Wadapps remote commands end to end against one firmware process shared by all tests
 * of the class. Each test sends a command through Device.call, checks the reply name it expects,
 * then reads the reply's values in the order the command writes them. Because the device is
 * shared, each test uses its own application identifiers. The list helper turns list_application
 * into one "id version state" line per application, so tests can search it with contains.
 * Applications are installed from the JAR of testapps.App, whose identifier decides what it prints
 * and adds.
 */
package com.bravetor.wadapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ej.rcommand.CommandReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testapps.App;
import testapps.Probe;

public class ApplicationCommandsTest {

	private static Device device;
	private static byte[] app;

	@BeforeClass
	public static void boot() throws Exception {
		// Device passes this as a -D system property to the firmware JVM, next to its fixed ones.
		device = new Device("com.bravetor.wadapps.allowSignedCommands=true");
		app = Device.jar(App.class);
	}

	@AfterClass
	public static void shutdown() throws Exception {
		device.close();
	}

	/** @return "id version state" of each application, one a line. */
	private static String list() throws IOException {
		CommandReader reply = device.call("list_application_success", "list_application");
		StringBuilder list = new StringBuilder();
		// The reply starts with the application count, then three strings per application. Reading
		// all of them leaves the reader at the next reply name for the following call.
		for (int i = reply.readInt(); i > 0; i--) {
			list.append(reply.readString() + " " + reply.readString() + " " + reply.readString() + "\n");
		}
		return list.toString();
	}

	@Test
	public void pushInstallsStartsAndReplacesApplications() throws Exception {
		// push_application installs and starts the JAR under the given id. The start is seen in
		// the line App prints, so the test waits for it before reading the list.
		device.call("push_application_success", "push_application", "pushed", app);
		device.awaitLog("pushed started");
		assertTrue(list().contains("pushed 1.0.0 STARTED\n"));

		// Pushing the same id again replaces the application: the log must show a stop followed by
		// a second start, and the list must still hold one "pushed " entry. split(x).length - 1
		// counts occurrences; for example "a pushed started b pushed started\n" splits into 3
		// parts, which gives 2.
		device.call("push_application_success", "push_application", "pushed", app);
		device.awaitLog("(?s)pushed stopped.*pushed started");
		assertEquals(2, device.log().split("pushed started").length - 1);
		assertEquals(1, list().split("pushed ").length - 1);

		// Three bytes are not a JAR, so the reply is push_application_error with a non-empty
		// message, and no application named broken is left installed.
		assertFalse(device.call("push_application_error", "push_application", "broken", new byte[] { 1, 2, 3 })
				.readString().isEmpty());
		assertFalse(list().contains("broken"));

		// App.stop throws for an id containing "stuck", so replacing that application with
		// install_application_plus fails. The error reply carries the exception's message. The
		// values after the id are name, version, description, icon count 0 and the JAR.
		device.call("push_application_success", "push_application", "stuck", app);
		assertEquals("stuck cannot stop", device.call("install_application_plus_error", "install_application_plus",
				"stuck", "Stuck", "2.0", "", 0, app).readString());
	}

	/**
	 * Reads the reply of get_application_metadata: id, version, name and description, then a flag
	 * telling whether an icon follows. When it does, the reply holds the icon's identifier, width,
	 * height and bytes. The width sent selects which icon comes back, as the
	 * install_application_plus case below shows.
	 */
	private static void assertMetadata(String expected, byte[] icon, String id, int width) throws IOException {
		CommandReader reply = device.call("get_application_metadata_success", "get_application_metadata", id, width);
		String metadata = reply.readString() + " " + reply.readString() + " " + reply.readString() + " "
				+ reply.readString();
		if (reply.readBoolean()) {
			metadata += " " + reply.readString() + " " + reply.readInt() + "x" + reply.readInt();
			try (InputStream image = reply.readInputStream()) {
				assertArrayEquals(icon, image.readAllBytes());
			}
		}
		assertEquals(expected, metadata);
	}

	@Test
	public void installKeepsMetadataAndIcons() throws Exception {
		byte[] defaultIcon;
		try (InputStream resource = getClass().getResourceAsStream("/images/application-icon.png")) {
			defaultIcon = resource.readAllBytes();
		}
		byte[] small = { 1, 2 };
		byte[] large = { 3, 4, 5 };
		// Installed with the icon flag false, the application still gets an icon. It is the
		// /images/application-icon.png resource at 32x32, under the application's own id.
		device.call("install_application_success", "install_application", "plain", "Plain", "1.1", "no icon", false,
				app);
		assertMetadata("plain 1.1 Plain no icon plain 32x32", defaultIcon, "plain", 32);

		device.call("install_application_success", "install_application", "iconic", "Iconic", "1.2", "icon", true, 48,
				48, "logo", small, app);
		// The same check runs twice, so the stored icon must still be readable after the first
		// stream is closed.
		assertMetadata("iconic 1.2 Iconic icon logo 48x48", small, "iconic", 32);
		assertMetadata("iconic 1.2 Iconic icon logo 48x48", small, "iconic", 32);

		// install_application_plus takes an icon count, then a name, width, height and bytes for
		// each icon. Asking for width 80 gives the 64-wide icon, 10 gives the 16-wide one, and -1
		// gives none. The icons are reported under tmp_icon_ names, yet no file starting with tmp
		// may remain in the data folder afterwards.
		device.call("install_application_plus_success", "install_application_plus", "plus", "Plus", "2.0", "two icons",
				2, "small", 16, 16, small, "large", 64, 64, large, app);
		assertMetadata("plus 2.0 Plus two icons tmp_icon_large 64x64", large, "plus", 80);
		assertMetadata("plus 2.0 Plus two icons tmp_icon_small 16x16", small, "plus", 10);
		assertMetadata("plus 2.0 Plus two icons", null, "plus", -1);
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(device.data)) {
			assertFalse(files.anyMatch(file -> file.getFileName().toString().startsWith("tmp")));
		}

		// set_metadata with id, name, description and icon count 0 answers with an empty string.
		// Name and description change, no icon comes back any more, and the version and INSTALLED
		// state stay.
		assertEquals("", device.call("set_metadata_success", "set_metadata", 0, "plus", "Renamed", "changed", 0)
				.readString());
		assertMetadata("plus 2.0 Renamed changed", null, "plus", 80);
		assertTrue(list().contains("plus 2.0 INSTALLED\n"));

		// Unknown ids give error replies whose message differs per command; the set_metadata
		// message includes the name that was sent.
		assertEquals("No metadata available for the application",
				device.call("get_application_metadata_error", "get_application_metadata", "nope", 32).readString());
		assertEquals("No application found with id nope (Name)",
				device.call("set_metadata_error", "set_metadata", 0, "nope", "Name", "description", 0).readString());
	}

	@Test
	public void lifeCycleCommandsFollowTheApplicationState() throws Exception {
		// install_application only installs, so the state stays INSTALLED until run_application
		// starts the application.
		device.call("install_application_success", "install_application", "life", "Life", "1.0", "", false, app);
		assertEquals("INSTALLED", device.call("state_application_success", "state_application", "life").readString());

		device.call("run_application_success", "run_application", "life");
		device.awaitLog("life started");
		assertEquals("STARTED", device.call("state_application_success", "state_application", "life").readString());
		// While the application is STARTED, uninstall and a second run are refused, and the state
		// is named in the message.
		assertEquals("life is 'STARTED', operation not supported in this state.",
				device.call("uninstall_application_error", "uninstall_application", "life").readString());
		assertEquals("life is 'STARTED', operation not supported in this state.",
				device.call("run_application_error", "run_application", "life").readString());

		// list_application_plus adds an int between version and state. The management feature,
		// listed first, reports 0 and this installed application reports 1.
		CommandReader reply = device.call("list_application_plus_success", "list_application_plus");
		StringBuilder types = new StringBuilder();
		for (int i = reply.readInt(); i > 0; i--) {
			types.append(reply.readString() + " " + reply.readString() + " " + reply.readInt() + " "
					+ reply.readString() + "\n");
		}
		assertTrue(types.toString(), types.toString().startsWith("WADAPPSmanagement 1.0.0 0 STARTED\n"));
		assertTrue(types.toString(), types.toString().contains("life 1.0 1 STARTED\n"));

		// After stop and uninstall the id is unknown: state_application and stop_application each
		// answer with their own message.
		device.call("stop_application_success", "stop_application", "life");
		device.awaitLog("life stopped");
		device.call("uninstall_application_success", "uninstall_application", "life");
		assertEquals("No application installed with the given id.",
				device.call("state_application_error", "state_application", "life").readString());
		assertEquals("life not found", device.call("stop_application_error", "stop_application", "life").readString());
	}

	@Test
	public void executeRunsTheBinaryOnce() throws Exception {
		// execute_command version 1 starts the JAR under a generated execute-<number> id, then
		// stops it, and nothing of it stays in the list. Version 2 is refused.
		device.call("execute_command_success", "execute_command", 1, app);
		device.awaitLog("execute-\\d+ started\nexecute-\\d+ stopped");
		assertFalse(list().contains("execute-"));
		assertEquals("commandVersion (2) not supported.",
				device.call("execute_command_error", "execute_command", 2, app).readString());
	}

	@Test
	public void deviceInfoFollowsTheHostVersion() throws Exception {
		// With no argument, device_info answers device id, firmware id, firmware version and a
		// flag. With version 1 it echoes the version first and adds two more flags. The ids and
		// the version are the -D properties that Device passes.
		CommandReader reply = device.call("device_info_success", "device_info");
		assertEquals("device-1 wadapps-firmware 1.0.0 false",
				reply.readString() + " " + reply.readString() + " " + reply.readString() + " " + reply.readBoolean());
		reply = device.call("device_info_success", "device_info", 1);
		assertEquals("1 device-1 wadapps-firmware 1.0.0 false true false", reply.readInt() + " " + reply.readString()
				+ " " + reply.readString() + " " + reply.readString() + " " + reply.readBoolean() + " "
				+ reply.readBoolean() + " " + reply.readBoolean());
	}

	@Test
	public void sharedPropertiesReachThePropertyLoader() throws Exception {
		// set_shared_property with true sets a value, and the Probe application run by
		// execute_command reads it and prints it. With false and no value, get_shared_property's
		// flag turns false.
		device.call("set_shared_property_success", "set_shared_property", "probe.key", true, "shared");
		CommandReader reply = device.call("get_shared_success", "get_shared_property", "probe.key");
		assertEquals("true shared", reply.readBoolean() + " " + reply.readString());
		device.call("execute_command_success", "execute_command", 1, Device.jar(Probe.class));
		device.awaitLog("property=shared");

		device.call("set_shared_property_success", "set_shared_property", "probe.key", false);
		assertFalse(device.call("get_shared_success", "get_shared_property", "probe.key").readBoolean());
	}

	@Test
	public void applicationStoreInfoIsKeptInTheDataFolder() throws Exception {
		device.send("application_store_info", "http://store", "user", "user@store", true, true);
		device.send("application_store_info", "", "other", "", false, false);
		list();
		try (DataInputStream stored = new DataInputStream(
				Files.newInputStream(device.data.resolve("wadapps_application_store_info")))) {
			assertEquals("http://store other user@store",
					stored.readUTF() + " " + stored.readUTF() + " " + stored.readUTF());
		}
	}
}
