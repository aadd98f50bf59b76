// Stand-in for the platform library (ej.util.filemanager): the files of the device.
package ej.util.filemanager;

import java.io.IOException;

public interface FilesManager {

	/** Deletes all the files. */
	void clear() throws IOException;
}
