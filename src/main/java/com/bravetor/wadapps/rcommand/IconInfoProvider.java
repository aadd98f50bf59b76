package com.bravetor.wadapps.rcommand;

public interface IconInfoProvider {
	/**
	 * @return the accepted icon width, in pixels.
	 */
	public int getAcceptedIconWidth();

	/**
	 * @return the accepted icon height, in pixels.
	 */
	public int getAcceptedIconHeight();
}
