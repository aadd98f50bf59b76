// Stand-in for the platform library (ej.wadapps.management): keeps the metadata of the
// applications.
package ej.wadapps.management;

import ej.wadapps.admin.Application;

import java.io.IOException;

public interface ApplicationMetadataProvider {

	/**
	 * @return the metadata of the application, null if it has none.
	 */
	ApplicationMetadata getApplicationMetadata(Application application);

	void setApplicationMetadata(Application application, ApplicationMetadata metadata) throws IOException;
}
