// Stand-in for the device's virtual machine (ej.kf): told of every state change of a feature.
package ej.kf;

public interface FeatureStateListener {

	/**
	 * @param previousState
	 *            the state before the change, null for a feature that was just installed.
	 */
	void stateChanged(Feature feature, Feature.State previousState);
}
