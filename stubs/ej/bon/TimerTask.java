// Stand-in for the platform library (ej.bon): a task of ej.bon.Timer, over java.util.TimerTask.
package ej.bon;

public abstract class TimerTask extends java.util.TimerTask {
}
