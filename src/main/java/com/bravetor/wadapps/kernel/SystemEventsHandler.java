package com.bravetor.wadapps.kernel;

/**
 * Handles the system events; registered in the shared registry by the management feature.
 */
public interface SystemEventsHandler {
}
