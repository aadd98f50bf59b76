/*
 * Checks the management of activities, launchers, services and notifications through the remote
 * commands. A fresh Device for each test means each one starts from a newly booted firmware. Test
 * applications are pushed under identifiers that make App add activities, launchers, services or
 * notifications. State that the commands do not show is read by running the Probe JAR: its action
 * goes in the shared property probe.action, and its output is cut from the log. Most checks bear
 * on the order of lifecycle lines in the log.
 */
package com.bravetor.wadapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ej.rcommand.CommandReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testapps.App;
import testapps.Probe;

public class ManagementTest {

	private Device device;
	private byte[] app;

	@Before
	public void boot() throws Exception {
		this.device = new Device();
		this.app = Device.jar(App.class);
	}

	@After
	public void shutdown() throws Exception {
		this.device.close();
	}

	private void push(String id) throws Exception {
		this.device.call("push_application_success", "push_application", id, this.app);
	}

	/** Runs the probe application with the action, then gives what it printed. */
	private String probe(String action) throws Exception {
		this.device.call("set_shared_property_success", "set_shared_property", "probe.action", true, action);
		// Only output printed after this point is returned, so lines from an earlier probe are not
		// matched again. The loop waits up to 100 × 100 ms for the "probe launchers=" line; if it
		// never comes, the text is returned anyway and the caller's assertions fail.
		int start = this.device.log().length();
		this.device.call("execute_command_success", "execute_command", 1, Device.jar(Probe.class));
		for (int tries = 0; tries < 100 && !this.device.log().substring(start).contains("probe launchers="); tries++) {
			Thread.sleep(100);
		}
		return this.device.log().substring(start);
	}

	/**
	 * Builds one "activity event" line per event. For example ("a", "onCreate", "onStart") gives
	 * "a onCreate\na onStart\n", which matches consecutive log lines.
	 */
	private String lifeCycle(String activity, String... events) {
		StringBuilder lines = new StringBuilder();
		for (String event : events) {
			lines.append(activity + " " + event + "\n");
		}
		return lines.toString();
	}

	@Test
	public void showActivitySwitchesActivitiesAndStopsTheApplicationLeftBehind() throws Exception {
		push("oneactivity");
		push("twoactivity");
		// The reply is a count, then an activity id and its application id for each activity.
		CommandReader reply = this.device.call("list_activities_success", "list_activities");
		assertEquals("2 oneactivity.activity oneactivity twoactivity.activity twoactivity", reply.readInt() + " "
				+ reply.readString() + " " + reply.readString() + " " + reply.readString() + " " + reply.readString());

		// Showing the second activity must run the first one's onPause, onStop and onDestroy
		// before the second is created. The application left behind must then be stopped.
		this.device.call("show_activity_success", "show_activity", "oneactivity.activity");
		this.device.call("show_activity_success", "show_activity", "twoactivity.activity");
		this.device.awaitLog(lifeCycle("oneactivity.activity", "onCreate", "onStart", "onResume", "onPause", "onStop",
				"onDestroy") + lifeCycle("twoactivity.activity", "onCreate", "onStart", "onResume"));
		this.device.awaitLog("oneactivity stopped");
		assertEquals("No such activity", this.device.call("show_activity_error", "show_activity", "none").readString());
	}

	@Test
	public void applicationsWithALauncherAServiceOrSystemAreNotStopped() throws Exception {
		// Each kept application's activity is shown, then replaced, yet its application must not
		// be stopped. WADAPPSactivity is kept through its WADAPPS prefix; the others through the
		// background service or launcher App adds for their names.
		String[] kept = { "WADAPPSactivity", "serviceactivity", "launcheractivity" };
		for (int i = 0; i < kept.length; i++) {
			push(kept[i]);
			push("other" + i + "activity");
			this.device.call("show_activity_success", "show_activity", kept[i] + ".activity");
			this.device.call("show_activity_success", "show_activity", "other" + i + "activity.activity");
			this.device.awaitLog(kept[i] + ".activity onDestroy");
		}
		// The stop timer runs its tasks in turn: a stop of a kept application would come before that of the
		// application left last.
		this.device.call("show_activity_success", "show_activity", "WADAPPSactivity.activity");
		this.device.awaitLog("other2activity stopped");
		assertFalse(this.device.log(), this.device.log().matches("(?s).*(WADAPPS|service|launcher)activity stopped.*"));
	}

	@Test
	public void showAndStartApplicationWaitForALateActivity() throws Exception {
		// showlate's activity appears only 1 s after start, yet show_application answers success
		// at once and the activity is shown when it arrives. start_application on an application
		// that is only installed does the same.
		push("showlate");
		this.device.call("show_application_success", "show_application", "showlate");
		this.device.awaitLog("showlate.late onResume");

		this.device.call("install_application_success", "install_application", "startlate", "", "1.0", "", false,
				this.app);
		this.device.call("start_application_success", "start_application", "startlate");
		this.device.awaitLog("startlate.late onResume");
		assertEquals("No such application",
				this.device.call("show_application_error", "show_application", "none").readString());
	}

	@Test
	public void firstLauncherIsShownAgainWhenTheShownActivityHides() throws Exception {
		// firstlauncher is pushed first, so the probe must see two launchers with firstlauncher as
		// the current one.
		push("firstlauncher");
		push("secondlauncher");
		push("hiddenactivity");
		this.device.awaitLog(lifeCycle("firstlauncher.launcher", "onCreate", "onStart", "onResume"));
		assertTrue(probe("").contains("launchers=2 launcher=firstlauncher.launcher"));

		this.device.call("show_activity_success", "show_activity", "hiddenactivity.activity");
		// The probe hides the shown activity, and the first launcher is created right after the
		// activity is destroyed.
		probe("hide hiddenactivity.activity");
		this.device.awaitLog("hiddenactivity.activity onDestroy\nfirstlauncher.launcher onCreate");

		// Stopping firstlauncher's application leaves only secondlauncher, which is then created.
		this.device.call("stop_application_success", "stop_application", "firstlauncher");
		assertTrue(probe("").contains("launchers=1 launcher=secondlauncher.launcher"));
		this.device.awaitLog("secondlauncher.launcher onCreate");

		// hiddenactivity's application was stopped once it was left behind, so it is run again
		// before its activity is shown. The probe's setNextLauncher action then leads back to
		// secondlauncher.
		this.device.awaitLog("hiddenactivity stopped");
		this.device.call("run_application_success", "run_application", "hiddenactivity");
		this.device.call("show_activity_success", "show_activity", "hiddenactivity.activity");
		probe("setNextLauncher");
		this.device.awaitLog("hiddenactivity.activity onDestroy\nsecondlauncher.launcher onCreate");
	}

	@Test
	public void backgroundServicesRunWhileTheirApplicationRuns() throws Exception {
		// The service's onStart and onStop follow the start and stop of its application.
		push("serviceapp");
		this.device.awaitLog("serviceapp.service onStart");
		this.device.call("stop_application_success", "stop_application", "serviceapp");
		this.device.awaitLog("serviceapp.service onStop");
	}

	@Test
	public void notificationsAreKeptOnePerTag() throws Exception {
		push("notifyapp");
		// App notifies a:first, a:second and b:third, and only the latest per tag remains. cancel
		// removes one tag and cancelAll removes all.
		assertTrue(probe("").contains("notifications=[a:second, b:third]"));
		assertTrue(probe("cancel a").contains("notifications=[b:third]"));
		assertTrue(probe("cancelAll").contains("notifications=[]"));

		// Running notifyapp again adds its notifications again, and stopping it leaves none.
		this.device.call("stop_application_success", "stop_application", "notifyapp");
		this.device.call("run_application_success", "run_application", "notifyapp");
		assertTrue(probe("").contains("notifications=[a:second, b:third]"));
		this.device.call("stop_application_success", "stop_application", "notifyapp");
		assertTrue(probe("").contains("notifications=[]"));
	}

	@Test
	public void bootActivityIsShownInsteadOfTheLauncher() throws Exception {
		// The device from boot is replaced by one started with s3.boot properties naming
		// bootactivity and App's Screen class. The boot activity must be created and the
		// launcher's activity never.
		this.device.close();
		this.device = new Device("s3.boot.current.app=bootactivity", "s3.boot.current.activities=testapps.App$Screen");
		push("bootlauncher");
		push("bootactivity");
		this.device.awaitLog("bootactivity.activity onCreate");
		assertFalse(this.device.log().contains("bootlauncher.launcher onCreate"));
	}

	@Test
	public void launcherHelperAnswersFromTheListsAndServices() throws Exception {
		push("helperlauncher");
		push("helperservice");
		push("helperactivity");
		this.device.call("install_application_success", "install_application", "helperidle", "", "1.0", "", false,
				this.app);
		// The probe starts helperidle, then prints the kind flags and state of each application.
		// The line with current=true and no fixed id is the probe itself, running under a
		// generated id.
		String answers = probe("start helperidle");
		assertTrue(answers, answers.contains("probe done\n"));
		for (String answer : new String[] {
				"WADAPPSmanagement launcher=false service=false activity=false system=true resident=true current=false STARTED",
				"helperlauncher launcher=true service=false activity=false system=false resident=false current=false",
				"helperservice launcher=false service=true activity=false",
				"helperactivity launcher=false service=false activity=true",
				"helperidle launcher=false service=false activity=false system=false resident=false current=false STARTED",
				"launcher=false service=false activity=false system=false resident=false current=true STARTED",
				"launchers=1 launcher=helperlauncher.launcher" }) {
			assertTrue(answers, answers.contains(answer));
		}
	}
}
