// Stand-in for the device's data storage (ej.wadapps.storage, ej.util.filemanager): the files of
// one data folder, given by the system property ej.wadapps.data.folder; one file an id.
package ej.wadapps.storage;

import ej.util.filemanager.FilesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

public class FolderStorage implements Storage, FilesManager {

	private final File folder = new File(System.getProperty("ej.wadapps.data.folder"));

	@Override
	public void store(String id, InputStream data) throws IOException {
		this.folder.mkdirs();
		Files.copy(data, file(id).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public InputStream load(String id) throws IOException {
		File file = file(id);
		return file.exists() ? new FileInputStream(file) : null;
	}

	@Override
	public void remove(String id) throws IOException {
		Files.deleteIfExists(file(id).toPath());
	}

	@Override
	public void clear() throws IOException {
		if (this.folder.exists()) {
			try (Stream<Path> paths = Files.walk(this.folder.toPath())) {
				for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
					if (!path.equals(this.folder.toPath())) {
						Files.delete(path);
					}
				}
			}
		}
	}

	private File file(String id) {
		return new File(this.folder, URLEncoder.encode(id, StandardCharsets.UTF_8));
	}
}
