// Stand-in for the platform library (ej.wadapps.management): keeps each application's metadata in
// memory; the icon bytes are copied when the metadata is set, so every later getImage() gives them
// again.
package ej.wadapps.management;

import ej.wadapps.admin.Application;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeptApplicationMetadataProvider implements ApplicationMetadataProvider {

	private final Map<String, ApplicationMetadata> metadata = new ConcurrentHashMap<>();

	@Override
	public ApplicationMetadata getApplicationMetadata(Application application) {
		return this.metadata.get(application.getIdentifier());
	}

	@Override
	public void setApplicationMetadata(Application application, ApplicationMetadata metadata) throws IOException {
		ImageInfo[] icons = metadata.getIconsList();
		ImageInfo[] copies = new ImageInfo[icons.length];
		for (int i = 0; i < icons.length; i++) {
			copies[i] = new KeptImage(icons[i]);
		}
		this.metadata.put(application.getIdentifier(), new KeptMetadata(metadata, copies));
	}

	private static final class KeptImage implements ImageInfo {

		private final String identifier;
		private final int width;
		private final int height;
		private final byte[] image;

		KeptImage(ImageInfo icon) throws IOException {
			this.identifier = icon.getIdentifier();
			this.width = icon.getWidth();
			this.height = icon.getHeight();
			try (InputStream image = icon.getImage()) {
				this.image = image == null ? null : image.readAllBytes();
			}
		}

		@Override
		public String getIdentifier() {
			return this.identifier;
		}

		@Override
		public int getWidth() {
			return this.width;
		}

		@Override
		public int getHeight() {
			return this.height;
		}

		@Override
		public InputStream getImage() {
			return this.image == null ? null : new ByteArrayInputStream(this.image);
		}
	}

	private static final class KeptMetadata implements ApplicationMetadata {

		private final String applicationIdentifier;
		private final String name;
		private final String version;
		private final String description;
		private final ImageInfo[] icons;

		KeptMetadata(ApplicationMetadata metadata, ImageInfo[] icons) {
			this.applicationIdentifier = metadata.getApplicationIdentifier();
			this.name = metadata.getName();
			this.version = metadata.getVersion();
			this.description = metadata.getDescription();
			this.icons = icons;
		}

		@Override
		public String getApplicationIdentifier() {
			return this.applicationIdentifier;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getVersion() {
			return this.version;
		}

		@Override
		public String getDescription() {
			return this.description;
		}

		@Override
		public ImageInfo[] getIconsList() {
			return this.icons.clone();
		}
	}
}
