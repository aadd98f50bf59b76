package com.bravetor.wadapps.kernel.impl;

import com.bravetor.wadapps.kernel.ManagementListener;

import ej.kf.Kernel;

/**
 * The implementation of the {@link ManagementListener} interface.
 */
class KernelManagementListener implements ManagementListener {

	/**
	 * Both fields are read and written only while holding this object's monitor.
	 */
	boolean servicesRegistered;
	String lastLauncherIdentifier;

	@Override
	public void servicesRegistered() {
		setState(true);
	}

	@Override
	public void servicesUnregistered() {
		setState(false);
	}

	private void setState(boolean value) {
		// Callbacks may arrive from feature threads, so the thread enters kernel context before
		// updating kernel-owned state.
		Kernel.enter();
		synchronized (this) {
			this.servicesRegistered = value;
			this.notifyAll();
		}
	}

	/**
	 * Waits for services registered to be true.
	 */
	void waitForServicesRegistered() {
		synchronized (this) {
			while (!this.servicesRegistered) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					// Interruption is not expected here and is turned into an error.
					throw new AssertionError(e);
				}
			}
			// Because the flag is consumed, each wait requires a fresh servicesRegistered() call.
			this.servicesRegistered = false; // Ensure to leave the listener in the
			// initial state.
		}
	}

	@Override
	public void launcherChanged(String identifier) {
		Kernel.enter();
		synchronized (this) {
			this.lastLauncherIdentifier = identifier;
			this.notifyAll();
		}
	}

	/**
	 * Waits for the last launcher identifier to be equal to the given one.
	 */
	public void waitForLauncher(String identifier) {
		synchronized (this) {
			// This is a null-safe comparison: waiting for null returns as soon as no launcher has
			// been reported. The identifier is never cleared, so a launcher reported earlier
			// satisfies the wait at once.
			while (this.lastLauncherIdentifier == null ? identifier != null
					: !this.lastLauncherIdentifier.equals(identifier)) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

}
