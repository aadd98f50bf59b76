// Stand-in for the platform library (ej.wadapps.management): the metadata of an application.
package ej.wadapps.management;

public interface ApplicationMetadata {

	String getApplicationIdentifier();

	String getName();

	String getVersion();

	String getDescription();

	ImageInfo[] getIconsList();
}
