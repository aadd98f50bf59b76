/*
 * Collects connection infos in one static copy-on-write list that can be appended to from several
 * threads; each call to automaticRegisterConnectionInfo appends one, duplicates included, and the
 * class cannot be instantiated.
 */
package com.bravetor.wadapps.applicationstore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection infos of the application stores.
 */
public final class ApplicationStoreConnectionsRegistry {

	private static final List<CachedApplicationStoreConnectionInfo> CONNECTION_INFOS = new CopyOnWriteArrayList<>();

	private ApplicationStoreConnectionsRegistry() {
	}

	public static void automaticRegisterConnectionInfo(CachedApplicationStoreConnectionInfo connectionInfo) {
		CONNECTION_INFOS.add(connectionInfo);
	}
}
