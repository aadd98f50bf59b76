/*
 * Runs one action named by the shared property probe.action, then prints a report of what the
 * services and LauncherHelper answer. The property is split on spaces into a verb and, for hide,
 * cancel and start, an argument in the second slot. The branches for hide, cancel, cancelAll and
 * setNextLauncher run first, against the services got from the calling context's service loader.
 * Then "start" runs inside the loop over installed applications, followed by one line for each
 * application and a final summary line.
 */
package testapps;

import com.bravetor.wadapps.launcher.util.LauncherHelper;

import ej.components.dependencyinjection.ServiceLoader;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.kf.FeatureEntryPoint;
import ej.util.property.PropertyLoader;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.app.Activity;
import ej.wadapps.app.Notification;
import ej.wadapps.management.ActivitiesList;
import ej.wadapps.management.ActivitiesScheduler;
import ej.wadapps.management.NotificationsManager;
import ej.wadapps.property.SharedPropertiesFactory;

import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Test application run by execute_command: does the action of the shared property probe.action
 * ("hide ID", "cancel TAG", "cancelAll", "setNextLauncher", "start ID"), then prints what the
 * services and LauncherHelper answer.
 */
public class Probe implements FeatureEntryPoint {

	@Override
	public void start() {
		ServiceLoader services = ServiceLoaderFactory.getServiceLoader();
		ApplicationsManager am = services.getService(ApplicationsManager.class);
		ActivitiesScheduler scheduler = services.getService(ActivitiesScheduler.class);
		NotificationsManager notifications = services.getService(NotificationsManager.class);
		// A null property value becomes the string "null" through String.valueOf, which matches no
		// verb, so only the report is printed.
		String[] action = String.valueOf(SharedPropertiesFactory.getSharedProperties().getProperty("probe.action"))
				.split(" ");
		if (action[0].equals("hide")) {
			// The loop does not break, so every activity with the matching ID is hidden.
			for (Activity activity : services.getService(ActivitiesList.class).getActivities()) {
				if (activity.getID().equals(action[1])) {
					scheduler.hide(activity);
				}
			}
		} else if (action[0].equals("cancel")) {
			notifications.cancel(action[1]);
		} else if (action[0].equals("cancelAll")) {
			notifications.cancelAll();
		} else if (action[0].equals("setNextLauncher")) {
			LauncherHelper.setNextLauncher();
		}
		for (Application application : am.getInstalledApplications()) {
			// The start action sits inside the report loop so that it can use the Application
			// object, and its own line then shows the state after the start attempt.
			if (action[0].equals("start") && application.getIdentifier().equals(action[1])) {
				try {
					// "probe done" is printed only if LauncherHelper calls done on this monitor.
					LauncherHelper.start(application, new NullProgressMonitor() {
						@Override
						public void done() {
							System.out.println("probe done");
						}
					});
				} catch (Exception e) {
					System.out.println("probe " + e);
				}
			}
			System.out.println("probe " + application.getIdentifier() + " launcher=" + LauncherHelper.isLauncher(application)
					+ " service=" + LauncherHelper.hasService(application) + " activity="
					+ LauncherHelper.hasActivity(application) + " system=" + LauncherHelper.isSystemApp(application)
					+ " resident=" + LauncherHelper.isResident(application) + " current="
					+ LauncherHelper.isCurrentApplication(application) + " " + application.getState());
		}
		Activity launcher = scheduler.getLauncher();
		Notification[] shown = notifications.getNotifications();
		// Sorting by tag makes the printed order independent of the order the manager returns.
		Arrays.sort(shown, (a, b) -> a.getTag().compareTo(b.getTag()));
		PropertyLoader properties = services.getService(PropertyLoader.class);
		// A missing launcher prints as "null" rather than failing on getID.
		System.out.println("probe launchers=" + LauncherHelper.countLaunchers() + " launcher="
				+ (launcher == null ? null : launcher.getID()) + " notifications=" + Arrays.toString(shown)
				+ " property=" + properties.getProperty("probe.key"));
	}

	@Override
	public void stop() {
		// Nothing to stop.
	}
}
