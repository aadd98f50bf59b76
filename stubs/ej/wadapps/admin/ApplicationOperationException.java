// Stand-in for the platform library (ej.wadapps.admin): an operation on an application failed.
package ej.wadapps.admin;

public class ApplicationOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
