/*
 * Answers "list_activities" with a count followed by one pair of strings per activity: the
 * activity id and the identifier of its owning application. A missing ApplicationsManager gives an
 * error reply, while a missing activity list or a null array gives a success reply with count 0.
 */
package com.bravetor.wadapps.rcommand;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;
import ej.wadapps.admin.Application;
import ej.wadapps.admin.ApplicationsManager;
import ej.wadapps.app.Activity;
import ej.wadapps.management.ActivitiesList;

/**
 * Command to list the activities with their owning application. 
 */
public class ListActivitiesCommand extends AbstractCommand {

	@Override
	protected String getManagedCommand() {
		return "list_activities";
	}

	@Override
	protected void commandReceived(CommandReader commandReader, CommandSender commandSender) {
		ActivitiesList activitiesList = ServiceLoaderFactory.getServiceLoader().getService(ActivitiesList.class);
		ApplicationsManager admin = ServiceLoaderFactory.getServiceLoader().getService(ApplicationsManager.class);

		if(admin==null){
			commandSender.startCommand("list_activities_error");
			commandSender.sendString("No application manager");
		}else{
			commandSender.startCommand("list_activities_success");
			// Both fallbacks still send a count, so the receiver can always read an int after the
			// success header.
			if(activitiesList==null){
				commandSender.sendInt(0);
			}else{
				Activity[] activities = activitiesList.getActivities();
				if(activities!=null){
					commandSender.sendInt(activities.length);
					for (Activity activity : activities) {
						String id = activity.getID();
						// Placeholder strings keep exactly two strings per counted activity, even
						// when an id or the owning application is missing.
						commandSender.sendString(id!=null?id:"<null>");
						Application app = admin.getApplication(activity);
						commandSender.sendString(app!=null?app.getIdentifier():"<unknown>");
					}
				} else {
					commandSender.sendInt(0);
				}
			}
		}
		// One flush at the end serves all branches.
		commandSender.flushCommand();
	}
}
