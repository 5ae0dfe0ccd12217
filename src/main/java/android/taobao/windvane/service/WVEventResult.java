package android.taobao.windvane.service;

/**
 * A listener's answer to an event.
 */
public class WVEventResult {
}
