// Stand-in for the device's virtual machine (ej.kf): a module is the kernel or one feature.
package ej.kf;

/**
 * The kernel or a feature: the owner of a thread context and of the objects of its classes.
 */
public abstract class Module {

	private final String name;

	Module(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
