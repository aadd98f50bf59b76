/*
 * Keeps an application store's URL, user name and user e-mail as one record in Storage under the
 * instance id. Each public update method names one field and delegates to update, which loads the
 * whole record, replaces that field and stores all three back, holding the instance lock
 * throughout.
 */
package com.bravetor.wadapps.applicationstore;

import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.wadapps.storage.Storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Connection info of an application store, whose URL, user name and user e-mail are kept in
 * {@link Storage} under its id.
 */
public abstract class CachedApplicationStoreConnectionInfo {

	/**
	 * These are positions in the stored record, which is written and read in this order; changing
	 * them makes already stored records load into other fields.
	 */
	private static final int URL = 0;
	private static final int USER_NAME = 1;
	private static final int USER_EMAIL = 2;

	private final String id;

	protected CachedApplicationStoreConnectionInfo(String id) {
		this.id = id;
	}

	public void updateUrl(String url) {
		update(URL, url);
	}

	public void updateUsername(String userName) {
		update(USER_NAME, userName);
	}

	public void updateUserEmail(String userEmail) {
		update(USER_EMAIL, userEmail);
	}

	/**
	 * Stores the field with the others as they are stored.
	 */
	private synchronized void update(int field, String value) {
		Storage storage = ServiceLoaderFactory.getServiceLoader().getService(Storage.class);
		try {
			// Fields not yet stored start empty, so a first update of the URL writes it followed
			// by two empty strings.
			String[] fields = { "", "", "" };
			try (InputStream stored = storage.load(this.id)) {
				if (stored != null) {
					DataInputStream in = new DataInputStream(stored);
					for (int i = 0; i < fields.length; i++) {
						fields[i] = in.readUTF();
					}
				}
			}
			fields[field] = value;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (String stored : fields) {
				out.writeUTF(stored);
			}
			storage.store(this.id, new ByteArrayInputStream(bytes.toByteArray()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
