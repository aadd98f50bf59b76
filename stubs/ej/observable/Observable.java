// Stand-in for the platform library (ej.observable): tells its observers once it has changed.
package ej.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Observable {

	private final List<Observer> observers = new CopyOnWriteArrayList<>();
	private volatile boolean changed;

	public void addObserver(Observer observer) {
		if (!this.observers.contains(observer)) {
			this.observers.add(observer);
		}
	}

	public void deleteObserver(Observer observer) {
		this.observers.remove(observer);
	}

	protected void setChanged() {
		this.changed = true;
	}

	/** Calls update() on each observer if the observable has changed since the last call. */
	public void notifyObservers() {
		if (this.changed) {
			this.changed = false;
			for (Observer observer : this.observers) {
				observer.update();
			}
		}
	}
}
