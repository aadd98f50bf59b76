package com.bravetor.wadapps.metadata;

import ej.wadapps.management.ApplicationMetadata;
import ej.wadapps.management.ExtraMetadata;
import ej.wadapps.management.ImageInfo;

import java.io.IOException;

/**
 * Serialization service for the WA Application Metadata.
 */
public interface ApplicationMetadataBackup {

	/**
	 * Filter to parametrize {@link ApplicationMetadata} serialization:
	 * <ul>
	 * <li>if the application icon/screenshots should be serialized</li>
	 * <li>if the extra metadata should be serialized</li>
	 * </ul>
	 *
	 */
	interface Filter {

		/**
		 * Checks if the icon should be backup.
		 *
		 * @param icon the icon.
		 */
		boolean backupIcon(ImageInfo icon);

		/**
		 * Checks if the given screenshot should be backup.
		 *
		 * @param screenshot the screenshot.
		 */
		boolean backupScreenshot(ImageInfo screenshot);

		/**
		 * Checks if the given field should be backup.
		 *
		 * @param extraMetadata the extra metadata.
		 */
		boolean backupExtraMetadata(ExtraMetadata extraMetadata);

	}

	/**
	 * Serializes the metadata into the destinationDir directory. Any I/O failure is thrown to the
	 * caller as an IOException.
	 */
	void serialize(String destinationDir, ApplicationMetadata metadata) throws IOException;

	/**
	 * Reads back metadata that serialize wrote, so it must be given the same directory path. Read
	 * failures are thrown as an IOException.
	 */
	ApplicationMetadata deserialize(String destinationDir) throws IOException;

	/**
	 * Clear all entries in destDir which is not in metadata.
	 *
	 * @param destDir the directory to clean.
	 * @param metadata the metadata whose entries are kept.
	 */
	void clear(String destDir, ApplicationMetadata metadata) throws IOException;

}
