package com.bravetor.wadapps.rcommand;

/**
 * Constants associated to the {@code RCommand} protocol.
 */
public interface CommandConstants {

	/**
	 * Command id.
	 */
	String DEVICE_INFO = "device_info";

	/**
	 * Command id.
	 */
	String DEVICE_INFO_SUCCESS = "device_info_success";

	/**
	 * Command id.
	 */
	String DEVICE_INFO_ERROR = "device_info_error";

	/**
	 * Command id.
	 */
	String INSTALL_APPLICATION = "install_application";

	/**
	 * Command id.
	 */
	String INSTALL_APPLICATION_SUCCESS = "install_application_success";

	/**
	 * Command id.
	 */
	String INSTALL_APPLICATION_ERROR = "install_application_error";

	/**
	 * Command id.
	 */
	String INSTALL_APPLICATION_PLUS = "install_application_plus";

	/**
	 * Command id.
	 */
	String INSTALL_APPLICATION_PLUS_SUCCESS = "install_application_plus_success";

	/**
	 * Command id.
	 */
	String INSTALL_APPLICATION_PLUS_ERROR = "install_application_plus_error";

	/**
	 * Command id.
	 */
	String GET_APPLICATION_METADATA = "get_application_metadata";

	/**
	 * Command id.
	 */
	String GET_APPLICATION_METADATA_SUCCESS = "get_application_metadata_success";

	/**
	 * Command id.
	 */
	String GET_APPLICATION_METADATA_ERROR = "get_application_metadata_error";

	/**
	 * Command id.
	 */
	String STATE_APPLICATION = "state_application";

	/**
	 * Command id.
	 */
	String STATE_APPLICATION_SUCCESS = "state_application_success";

	/**
	 * Command id.
	 */
	String STATE_APPLICATION_ERROR = "state_application_error";

	/**
	 * Command id.
	 */
	String STATE_APPLICATION_NOTIFY = "state_application_notify";

	/**
	 * Command id.
	 */
	String LIST_APPLICATIONS_PLUS = "list_application_plus";

	/**
	 * Type of application "system".
	 */
	int SYSTEM_APP = 0;

	/**
	 * Type of application "not system".
	 */
	int NOT_SYSTEM_APP = 1;

	/**
	 * Type of application "unknown".
	 */
	int UNKNOWN = 2;

	/**
	 * Command id.
	 */
	String LIST_APPLICATIONS_PLUS_SUCCESS = "list_application_plus_success";

	/**
	 * Command id.
	 */
	String LIST_APPLICATIONS_PLUS_ERROR = "list_application_plus_error";

	/**
	 * Command id.
	 */
	String PUSH_APPLICATION = "push_application";

	/**
	 * Command id.
	 */
	String PUSH_APPLICATION_SUCCESS = "push_application_success";

	/**
	 * Command id.
	 */
	String PUSH_APPLICATION_ERROR = "push_application_error";

	/**
	 * Command id.
	 */
	String LIST_APPLICATIONS = "list_application";

	/**
	 * Command id.
	 */
	String LIST_APPLICATIONS_SUCCESS = "list_application_success";

	/**
	 * Command id.
	 */
	String LIST_APPLICATIONS_ERROR = "list_application_error";

	/**
	 * Command id.
	 */
	String START_APPLICATION = "start_application";

	/**
	 * Command id.
	 */
	String START_APPLICATION_SUCCESS = "start_application_success";

	/**
	 * Command id.
	 */
	String START_APPLICATION_ERROR = "start_application_error";

	/**
	 * Command id.
	 */
	String STOP_APPLICATION = "stop_application";

	/**
	 * Command id.
	 */
	String STOP_APPLICATION_SUCCESS = "stop_application_success";

	/**
	 * Command id.
	 */
	String STOP_APPLICATION_ERROR = "stop_application_error";

	/**
	 * Command id.
	 */
	String UNINSTALL_APPLICATION = "uninstall_application";

	/**
	 * Command id.
	 */
	String UNINSTALL_APPLICATION_SUCCESS = "uninstall_application_success";

	/**
	 * Command id.
	 */
	String UNINSTALL_APPLICATION_ERROR = "uninstall_application_error";

	/**
	 * Command id.
	 */
	String FACTORY_RESET = "factory_reset";

	/**
	 * Command id.
	 */
	String APPLICATION_STORE_INFO = "application_store_info";

	/**
	 * Command id.
	 */
	String LIST_COMMANDS = "list_commands";

	/**
	 * Command id.
	 */
	String LIST_COMMANDS_SUCCESS = "list_commands_success";

	/**
	 * Command id.
	 */
	String LIST_COMMANDS_ERROR = "list_commands_error";

}
