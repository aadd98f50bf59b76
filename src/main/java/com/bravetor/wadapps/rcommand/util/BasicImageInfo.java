/*
 * Describes an image kept in the Storage service. The identifier, width and height are plain
 * properties that the caller sets. getImage loads the bytes stored under the identifier and wraps
 * them in a stream that deletes that entry from the storage when the stream is closed. The storage
 * service is looked up again on each getImage and on each close; it is not kept in a field.
 */
package com.bravetor.wadapps.rcommand.util;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.wadapps.management.ImageInfo;
import ej.wadapps.storage.Storage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image whose bytes are kept in {@link Storage} under its identifier. They are removed from the
 * storage when the stream given by {@link #getImage()} is closed.
 */
public class BasicImageInfo implements ImageInfo {

	private String identifier;
	private int width;
	private int height;

	@Override
	public String getIdentifier() {
		return this.identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public InputStream getImage() throws IOException {
		Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
		// The identifier goes both to load and to the wrapper, so closing the wrapper removes the
		// same entry that was read.
		return new OneShotInputStream(this.identifier, storage.load(this.identifier));
	}

	/**
	 * {@link InputStream} implementation that removes the stored data when it is closed.
	 */
	private static class OneShotInputStream extends InputStream {

		/**
		 * Key of the storage entry to remove on close. The in field is the stream from
		 * Storage.load, and every read, skip, mark and reset call is forwarded to it.
		 */
		private final String id;
		private final InputStream in;

		public OneShotInputStream(String id, InputStream in) {
			super();
			this.id = id;
			this.in = in;
		}

		@Override
		public int available() throws IOException {
			return this.in.available();
		}

		@Override
		public int read() throws IOException {
			return this.in.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return this.in.read(b, off, len);
		}

		@Override
		public long skip(long n) throws IOException {
			return this.in.skip(n);
		}

		@Override
		public boolean markSupported() {
			return this.in.markSupported();
		}

		@Override
		public synchronized void reset() throws IOException {
			this.in.reset();
		}

		@Override
		public synchronized void mark(int readlimit) {
			this.in.mark(readlimit);
		}

		@Override
		public void close() throws IOException {
			// The inner stream is closed before the entry is removed. If that close throws, remove
			// is not reached and the entry stays in the storage.
			this.in.close();
			ServiceLoaderFactory.getServiceLoader().getService(Storage.class).remove(this.id);
		}

	}
}
