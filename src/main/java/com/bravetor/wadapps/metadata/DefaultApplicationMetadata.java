/*
 * Holds an application's identifier and icons, fixed at construction, and a name, version and
 * description filled in afterwards through setters; each getter returns exactly what was given.
 */
package com.bravetor.wadapps.metadata;

import ej.wadapps.management.ApplicationMetadata;
import ej.wadapps.management.ExtraMetadata;
import ej.wadapps.management.ImageInfo;

/**
 * Application metadata whose name, version and description are set after it is created.
 */
public class DefaultApplicationMetadata implements ApplicationMetadata {

	private final String applicationIdentifier;
	private final ImageInfo[] icons;
	/**
	 * Name, version and description stay null until their setters are called.
	 */
	private String name;
	private String version;
	private String description;

	/**
	 * The screenshots and extra metadata are not kept.
	 */
	public DefaultApplicationMetadata(String applicationIdentifier, ImageInfo[] icons, ImageInfo[] screenshots,
			ExtraMetadata[] extraMetadata) {
		this.applicationIdentifier = applicationIdentifier;
		// The caller's icon array is kept as is and returned by getIconsList, so later changes to
		// it show through.
		this.icons = icons;
	}

	@Override
	public String getApplicationIdentifier() {
		return this.applicationIdentifier;
	}

	@Override
	public ImageInfo[] getIconsList() {
		return this.icons;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
