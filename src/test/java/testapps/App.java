/*
 * Test application started as a feature. At start it reads its own application identifier and,
 * from substrings of it, registers activities, background services, launchers or notifications
 * through the services of the ServiceLoader. Every step is printed, so tests can follow it in the
 * process output. Screen acts as both activity and background service and prints each lifecycle
 * call; Note is a notification printed as "tag:text".
 */
package testapps;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.kf.FeatureEntryPoint;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.app.Activity;
import ej.wadapps.app.BackgroundService;
import ej.wadapps.app.Notification;
import ej.wadapps.management.ActivitiesList;
import ej.wadapps.management.BackgroundServicesList;
import ej.wadapps.management.LaunchersList;
import ej.wadapps.management.NotificationsManager;

/**
 * Test application; what it adds at start is named in its identifier: "activity", "late" (an
 * activity after 1 s), "launcher" (after 1 s with "late"), "service", "notify"; the stop of a "stuck" one
 * fails. Prints its events.
 */
public class App implements FeatureEntryPoint {

	private String id;

	@Override
	public void start() {
		ServiceLoader services = ServiceLoaderFactory.getServiceLoader();
		// The same JAR is installed under many ids, so the id read from ApplicationsManager is
		// what makes each installation behave differently.
		this.id = services.getService(ApplicationsManager.class).getCurrentApplication().getIdentifier();
		System.out.println(this.id + " started");
		if (this.id.contains("activity")) {
			services.getService(ActivitiesList.class).add(new Screen(this.id + ".activity"));
		}
		if (this.id.contains("service")) {
			services.getService(BackgroundServicesList.class).add(new Screen(this.id + ".service"));
		}
		if (this.id.contains("notify")) {
			NotificationsManager notifications = services.getService(NotificationsManager.class);
			notifications.notify(new Note("a", "first"));
			notifications.notify(new Note("a", "second"));
			notifications.notify(new Note("b", "third"));
		}
		// An id containing both "launcher" and "late" adds its launcher from the delayed thread
		// instead, as WADAPPSlatelauncher does.
		if (this.id.contains("launcher") && !this.id.contains("late")) {
			services.getService(LaunchersList.class).add(new Screen(this.id + ".launcher"));
		}
		if (this.id.contains("late")) {
			// The delayed add runs on its own thread, so start returns at once. An interrupt
			// during the 1 s wait ends the thread without adding or printing anything.
			new Thread(() -> {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				if (this.id.contains("launcher")) {
					services.getService(LaunchersList.class).add(new Screen(this.id + ".launcher"));
				} else {
					// Late activities get the .late suffix, as in showlate.late.
					services.getService(ActivitiesList.class).add(new Screen(this.id + ".late"));
				}
				System.out.println(this.id + " added");
			}).start();
		}
	}

	@Override
	public void stop() {
		System.out.println(this.id + " stopped");
		if (this.id.contains("stuck")) {
			// Thrown after the "stopped" line, so the log shows the attempt while the stop fails.
			// The message is what the replacing install reports in ApplicationCommandsTest.
			throw new IllegalStateException(this.id + " cannot stop");
		}
	}

	/**
	 * One class serves both roles. The id passed in ends in .activity, .service, .launcher or
	 * .late, and every callback prints "id event", the lines the tests match in order.
	 */
	static final class Screen implements Activity, BackgroundService {

		private final String id;

		Screen(String id) {
			this.id = id;
		}

		@Override
		public String getID() {
			return this.id;
		}

		private void print(String event) {
			System.out.println(this.id + " " + event);
		}

		@Override
		public void onCreate() {
			print("onCreate");
		}

		@Override
		public void onStart() {
			print("onStart");
		}

		@Override
		public void onResume() {
			print("onResume");
		}

		@Override
		public void onPause() {
			print("onPause");
		}

		@Override
		public void onStop() {
			print("onStop");
		}

		@Override
		public void onDestroy() {
			print("onDestroy");
		}
	}

	/**
	 * Notification identified by its tag. notificationsAreKeptOnePerTag expects one notification
	 * kept per tag, printed through toString as tag:text.
	 */
	static final class Note implements Notification {

		private final String tag;
		private final String text;

		Note(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}

		@Override
		public String getTag() {
			return this.tag;
		}

		@Override
		public String toString() {
			return this.tag + ":" + this.text;
		}
	}
}
