package com.bravetor.wadapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ej.rcommand.CommandReader;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class KernelTest {

	@Test
	public void bootStartsManagementThenRemoteCommands() throws Exception {
		try (Device device = new Device()) {
			CommandReader reply = device.call("list_application_success", "list_application");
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
			assertEquals(new HashSet<>(java.util.Arrays.asList("push_application", "install_application",
					"install_application_plus", "list_application", "list_application_plus", "list_commands",
					"state_application", "start_application", "run_application", "stop_application",
					"uninstall_application", "execute_command", "device_info", "get_application_metadata",
					"set_metadata", "get_shared_property", "set_shared_property", "list_activities", "show_activity",
					"show_application", "application_store_info", "factory_reset")), commands);

			String log = device.log();
			assertTrue(log, log.contains("Firmware version : 1.0.0") && log.contains("Device UID : device-1"));
			assertTrue(log, log.indexOf("Start WADAPPSmanagement") < log.indexOf("Start WADAPPSrcommand"));
		}
	}
}
