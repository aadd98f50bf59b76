// Stand-in for the platform library (ej.exit): the service that handles the exit of the program.
package ej.exit;

public interface ExitHandler {
}
