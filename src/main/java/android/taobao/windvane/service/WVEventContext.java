package android.taobao.windvane.service;

/**
 * Context handed to event listeners with each event.
 */
public class WVEventContext {
}
