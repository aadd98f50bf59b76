/*
 * Defines the string names exchanged as remote commands for managing applications, along with a
 * few integer codes. Most request names come with a matching "_success" and "_error" reply name; a
 * handler starts its reply with one of these, as the shared-property commands do. A reply name is
 * sent as the exact string value, so both ends must agree on these literals rather than on the
 * constant names. The state command has a notify name besides its two replies. The factory reset
 * and store info names have no reply names defined here.
 */
package com.bravetor.wadapps.rcommand;

/**
 * Constants used during the management of the different applications.
 */
public interface CommandConstants {

	/**
	 * The device info request, followed by its two reply names.
	 */
	String DEVICE_INFO = "device_info"; //$NON-NLS-1$

	String DEVICE_INFO_SUCCESS = "device_info_success"; //$NON-NLS-1$

	String DEVICE_INFO_ERROR = "device_info_error"; //$NON-NLS-1$

	String INSTALL_APPLICATION = "install_application"; //$NON-NLS-1$

	String INSTALL_APPLICATION_SUCCESS = "install_application_success"; //$NON-NLS-1$

	String INSTALL_APPLICATION_ERROR = "install_application_error"; //$NON-NLS-1$

	/**
	 * The "plus" install request has its own success and error names, separate from those of the
	 * plain install request.
	 */
	String INSTALL_APPLICATION_PLUS = "install_application_plus"; //$NON-NLS-1$

	String INSTALL_APPLICATION_PLUS_SUCCESS = "install_application_plus_success"; //$NON-NLS-1$

	String INSTALL_APPLICATION_PLUS_ERROR = "install_application_plus_error"; //$NON-NLS-1$

	String GET_APPLICATION_METADATA = "get_application_metadata"; //$NON-NLS-1$

	String GET_APPLICATION_METADATA_SUCCESS = "get_application_metadata_success"; //$NON-NLS-1$

	String GET_APPLICATION_METADATA_ERROR = "get_application_metadata_error"; //$NON-NLS-1$

	String STATE_APPLICATION = "state_application"; //$NON-NLS-1$

	String STATE_APPLICATION_SUCCESS = "state_application_success"; //$NON-NLS-1$

	String STATE_APPLICATION_ERROR = "state_application_error"; //$NON-NLS-1$

	/**
	 * A third name beside the success and error replies of the state request, so a peer can tell
	 * it apart from a reply.
	 */
	String STATE_APPLICATION_NOTIFY = "state_application_notify"; //$NON-NLS-1$

	/**
	 * The string value is "list_application_plus", without an "s", even though the constant name
	 * has one.
	 */
	String LIST_APPLICATIONS_PLUS = "list_application_plus"; //$NON-NLS-1$

	/**
	 * Three distinct integer codes, 0, 1 and 2, declared among the "plus" list names; a reader
	 * compares against these values, so changing any one of them changes what the other side
	 * decodes.
	 */
	int SYSTEM_APP = 0;

	int NOT_SYSTEM_APP = 1;

	int UNKNOWN = 2;

	String LIST_APPLICATIONS_PLUS_SUCCESS = "list_application_plus_success"; //$NON-NLS-1$

	String LIST_APPLICATIONS_PLUS_ERROR = "list_application_plus_error"; //$NON-NLS-1$

	String PUSH_APPLICATION = "push_application"; //$NON-NLS-1$

	String PUSH_APPLICATION_SUCCESS = "push_application_success"; //$NON-NLS-1$

	String PUSH_APPLICATION_ERROR = "push_application_error"; //$NON-NLS-1$

	String LIST_APPLICATIONS = "list_application"; //$NON-NLS-1$

	String LIST_APPLICATIONS_SUCCESS = "list_application_success"; //$NON-NLS-1$

	String LIST_APPLICATIONS_ERROR = "list_application_error"; //$NON-NLS-1$

	String START_APPLICATION = "start_application"; //$NON-NLS-1$

	String START_APPLICATION_SUCCESS = "start_application_success"; //$NON-NLS-1$

	String START_APPLICATION_ERROR = "start_application_error"; //$NON-NLS-1$

	String STOP_APPLICATION = "stop_application"; //$NON-NLS-1$

	String STOP_APPLICATION_SUCCESS = "stop_application_success"; //$NON-NLS-1$

	String STOP_APPLICATION_ERROR = "stop_application_error"; //$NON-NLS-1$

	String UNINSTALL_APPLICATION = "uninstall_application"; //$NON-NLS-1$

	String UNINSTALL_APPLICATION_SUCCESS = "uninstall_application_success"; //$NON-NLS-1$

	String UNINSTALL_APPLICATION_ERROR = "uninstall_application_error"; //$NON-NLS-1$

	/**
	 * Neither this name nor the next one has a success or error name in this interface.
	 */
	String FACTORY_RESET = "factory_reset"; //$NON-NLS-1$

	String APPLICATION_STORE_INFO = "application_store_info"; //$NON-NLS-1$

	String LIST_COMMANDS = "list_commands"; //$NON-NLS-1$

	String LIST_COMMANDS_SUCCESS = "list_commands_success"; //$NON-NLS-1$

	String LIST_COMMANDS_ERROR = "list_commands_error"; //$NON-NLS-1$

	String GET_SHARED_PROPERTY = "get_shared_property"; //$NON-NLS-1$

	/**
	 * The value here is "get_shared_success", not the request name plus "_success", and
	 * GetSharedPropertyCommand sends this exact string.
	 */
	String GET_SHARED_PROPERTY_SUCCESS = "get_shared_success"; //$NON-NLS-1$

	String GET_SHARED_PROPERTY_ERROR = "get_shared_property_error"; //$NON-NLS-1$

	String SET_SHARED_PROPERTY = "set_shared_property"; //$NON-NLS-1$

	String SET_SHARED_PROPERTY_SUCCESS = "set_shared_property_success"; //$NON-NLS-1$

	String SET_SHARED_PROPERTY_ERROR = "set_shared_property_error"; //$NON-NLS-1$

	String LIST_ACTIVITIES = "list_activities"; //$NON-NLS-1$

	String LIST_ACTIVITIES_SUCCESS = "list_activities_success"; //$NON-NLS-1$

	String LIST_ACTIVITIES_ERROR = "list_activities_error"; //$NON-NLS-1$

	String SHOW_ACTIVITY = "show_activity"; //$NON-NLS-1$

	String SHOW_ACTIVITY_SUCCESS = "show_activity_success"; //$NON-NLS-1$

	String SHOW_ACTIVITY_ERROR = "show_activity_error"; //$NON-NLS-1$

	String SHOW_APPLICATION = "show_application"; //$NON-NLS-1$

	String SHOW_APPLICATION_SUCCESS = "show_application_success"; //$NON-NLS-1$

	String SHOW_APPLICATION_ERROR = "show_application_error"; //$NON-NLS-1$

	/**
	 * The run request uses its own three names, although RunCommand and StartCommand share the
	 * same lifecycle base.
	 */
	String RUN_APPLICATION = "run_application"; //$NON-NLS-1$

	String RUN_APPLICATION_SUCCESS = "run_application_success"; //$NON-NLS-1$

	String RUN_APPLICATION_ERROR = "run_application_error"; //$NON-NLS-1$
}
