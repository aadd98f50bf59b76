// Stand-in for the platform library (ej.wadapps.management): an image of an application's
// metadata.
package ej.wadapps.management;

import java.io.IOException;
import java.io.InputStream;

public interface ImageInfo {

	String getIdentifier();

	int getWidth();

	int getHeight();

	InputStream getImage() throws IOException;
}
