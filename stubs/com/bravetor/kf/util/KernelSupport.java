// Stand-in for the platform library (com.bravetor.kf.util): kernel helpers over ej.kf.
package com.bravetor.kf.util;

import ej.kf.Feature;

public class KernelSupport {

	private KernelSupport() {
	}

	/** Stops the feature if it is started; does nothing otherwise. */
	public static void stopFeature(Feature feature) {
		if (feature.getState() == Feature.State.STARTED) {
			feature.stop();
		}
	}
}
