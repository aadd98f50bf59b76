// Stand-in for the device's virtual machine (ej.kf): a binary that cannot be loaded as a feature.
package ej.kf;

public class IncompatibleFeatureException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompatibleFeatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
