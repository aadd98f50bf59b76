package com.bravetor.wadapps.kernel;

import java.io.IOException;

/**
 * Resets the device to its factory state.
 */
public interface FactoryReset {

	/**
	 * Resets the device to its factory state.
	 * @throws IOException if the reset cannot be done.
	 */
	void reset() throws IOException;
}
