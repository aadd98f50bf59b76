/*
 * Checks the firmware's boot and factory reset from outside, each test with a Device of its own.
 * Boot must start the management feature and then the remote commands feature, and register the
 * expected set of commands. A factory reset must remove the user application, empty the data
 * folder and restart, waiting for the launcher named by system properties before starting later
 * applications.
 */
package com.bravetor.wadapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ej.rcommand.CommandReader;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Test;

import testapps.App;

public class KernelTest {

	@Test
	public void bootStartsManagementThenRemoteCommands() throws Exception {
		try (Device device = new Device()) {
			CommandReader reply = device.call("list_application_success", "list_application");
			// Exactly two applications run after boot, and management is listed first.
			assertEquals(2, reply.readInt());
			assertEquals("WADAPPSmanagement 1.0.0 STARTED",
					reply.readString() + " " + reply.readString() + " " + reply.readString());
			assertEquals("WADAPPSrcommand 1.0.0 STARTED",
					reply.readString() + " " + reply.readString() + " " + reply.readString());

			reply = device.call("list_commands_success", "list_commands");
			Set<String> commands = new HashSet<>();
			for (int i = reply.readInt(); i > 0; i--) {
				commands.add(reply.readString());
			}
			// Compared as sets, so order is not checked and a repeated name counts once.
			assertEquals(new HashSet<>(java.util.Arrays.asList("push_application", "install_application",
					"install_application_plus", "list_application", "list_application_plus", "list_commands",
					"state_application", "start_application", "run_application", "stop_application",
					"uninstall_application", "execute_command", "device_info", "get_application_metadata",
					"set_metadata", "get_shared_property", "set_shared_property", "list_activities", "show_activity",
					"show_application", "application_store_info", "factory_reset")), commands);

			// (?s) lets .* cross lines, so the pattern checks the order of these lines and not
			// that they are adjacent.
			device.awaitLog("(?s)Firmware version : 1\\.0\\.0\n.*Device UID : device-1\n.*Start WADAPPSmanagement\n"
					+ ".*Start WADAPPSrcommand");
		}
	}

	@Test
	public void factoryResetRestartsInTheFactoryStateAndWaitsForTheLauncher() throws Exception {
		// These properties name WADAPPSlatelauncher and its activity as the launcher. Its id
		// contains both "late" and "launcher", so App adds the launcher 1 s after start and prints
		// "added".
		try (Device device = new Device("com.bravetor.firmware.launcher.application.id=WADAPPSlatelauncher",
				"com.bravetor.firmware.launcher.activity.id=WADAPPSlatelauncher.launcher")) {
			byte[] app = Device.jar(App.class);
			for (String id : new String[] { "WADAPPSlatelauncher", "WADAPPSnext", "userapp" }) {
				device.call("push_application_success", "push_application", id, app);
			}
			device.awaitLog("WADAPPSlatelauncher added");
			device.send("application_store_info", "http://store", "user", "user@store", true, true);
			// factory_reset sends no reply: the closed connection shows up as a null reply name or
			// an IOException. A new connection is then opened once the port is open again.
			device.send("factory_reset");
			try {
				assertNull(device.readCommand());
			} catch (IOException e) {
				// The connection is closed when the remote commands stop.
			}
			device.connect();
			// The launcher's onResume is printed before the kernel is told of the launcher.
			device.awaitLog("(?s)Uninstall userapp.*Start WADAPPSmanagement.*WADAPPSlatelauncher started"
					+ ".*WADAPPSlatelauncher\\.launcher onResume.*Start WADAPPSnext.*WADAPPSnext started");

			CommandReader reply = device.call("list_application_success", "list_application");
			StringBuilder list = new StringBuilder();
			for (int i = reply.readInt(); i > 0; i--) {
				list.append(reply.readString() + " " + reply.readString() + " " + reply.readString() + "\n");
			}
			// After the reset userapp is gone while the WADAPPS-prefixed applications run again.
			// The data folder, which held the store info, is empty.
			assertEquals("WADAPPSmanagement 1.0.0 STARTED\nWADAPPSrcommand 1.0.0 STARTED\n"
					+ "WADAPPSlatelauncher 1.0.0 STARTED\nWADAPPSnext 1.0.0 STARTED\n", list.toString());
			try (Stream<?> files = Files.list(device.data)) {
				assertEquals(0, files.count());
			}
		}
	}
}
