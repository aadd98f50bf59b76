// Stand-in for the platform library (ej.observable): told when an observable changes.
package ej.observable;

public interface Observer {

	void update();
}
