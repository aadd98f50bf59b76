// Stand-in for the platform library (ej.wadapps.storage): data kept on the device under an id.
package ej.wadapps.storage;

import java.io.IOException;
import java.io.InputStream;

public interface Storage {

	void store(String id, InputStream data) throws IOException;

	/**
	 * @return the data stored under the id, null if there is none.
	 */
	InputStream load(String id) throws IOException;

	void remove(String id) throws IOException;
}
