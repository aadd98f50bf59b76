/*
 * Handles "show_activity": reads an activity id, finds the first activity with that id in the
 * ActivitiesList service and asks the ActivitiesScheduler to show it. A missing list, a missing
 * scheduler, no match or any exception gives a show_activity_error reply.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.app.Activity;
import ej.wadapps.management.ActivitiesList;
import ej.wadapps.management.ActivitiesScheduler;

/**
 * This command passes focus to a given activity.
 *
 */
public class ShowActivityCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "show_activity";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		try {
			String id = commandReader.readString();

			ActivitiesList activitiesList = ServiceLoaderFactory.getServiceLoader().getService(ActivitiesList.class);
			if(activitiesList!=null){
				Activity[] activities = activitiesList.getActivities();
				if(activities!=null){
					for (Activity activity : activities) {
						// id is the receiver of equals, so activities with a null ID are simply
						// skipped.
						if(id.equals(activity.getID())){
							ActivitiesScheduler activitiesScheduler = ServiceLoaderFactory.getServiceLoader().getService(ActivitiesScheduler.class);
							if(activitiesScheduler!=null){
								activitiesScheduler.show(activity);
								commandSender.startCommand("show_activity_success");
							}else{
								commandSender.startCommand("show_activity_error");
								commandSender.sendString("No activity scheduler");
							}
							// Flushes either outcome and returns, so the exception below is never
							// thrown after a match.
							commandSender.flushCommand();
							return;
						}
					}
				}
			}

			// Reached when the list service is missing, its array is null or no activity matches.
			// The catch below turns this into an error reply.
			throw new IllegalArgumentException("No such activity");

		} catch (Exception e) {
			// Catches any exception, including from the id read and from show, and replies with
			// its message.
			commandSender.startCommand("show_activity_error");
			commandSender.sendString(e.getMessage());
			commandSender.flushCommand();
		}
	}
}
