/*
 * Receives each event's id, context and arguments, and may answer.
 */
package android.taobao.windvane.service;

public interface WVEventListener {

    WVEventResult onEvent(int id, WVEventContext passContext, Object... obj);
}
