// Stand-in for the platform library (com.bravetor.kf.util.security): the kernel's security manager,
// that hands every permission check to unknownPermission.
package com.bravetor.kf.util.security;

import java.security.Permission;

@SuppressWarnings("removal")
public abstract class KernelSecurityManager extends SecurityManager {

	@Override
	public void checkPermission(Permission perm) {
		unknownPermission(perm);
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
		unknownPermission(perm);
	}

	/**
	 * @throws SecurityException
	 *             if the permission is refused.
	 */
	protected abstract void unknownPermission(Permission perm);
}
