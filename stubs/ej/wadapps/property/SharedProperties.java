// Stand-in for the platform library (ej.wadapps.property): properties shared by all applications.
package ej.wadapps.property;

import ej.util.property.PropertyLoader;

public interface SharedProperties extends PropertyLoader {

	/** A null value removes the property. */
	void setProperty(String key, String value);
}
