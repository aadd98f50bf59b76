// Stand-in for the platform library (ej.bon): a timer over java.util.Timer, on a daemon thread.
package ej.bon;

public class Timer extends java.util.Timer {

	public Timer() {
		super(true);
	}
}
