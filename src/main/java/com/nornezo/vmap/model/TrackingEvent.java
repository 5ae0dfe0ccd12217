package com.nornezo.vmap.model;

/**
 * The TrackingEvents of a VMAP AdBreak; nothing reads them.
 */
public class TrackingEvent {
}
