// Stand-in for the device's virtual machine (ej.kf): the entry point of a feature.
package ej.kf;

public interface FeatureEntryPoint {

	void start();

	void stop();
}
