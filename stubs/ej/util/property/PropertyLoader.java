// Stand-in for the platform library (ej.util.property): gives the value of a property.
package ej.util.property;

public interface PropertyLoader {

	/**
	 * @return the value of the property, null if it has none.
	 */
	String getProperty(String key);
}
