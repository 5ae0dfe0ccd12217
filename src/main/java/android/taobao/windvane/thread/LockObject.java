/*
 * One-shot latch: lwait blocks until lnotify has run, and after that later lwait calls return at
 * once. The public result field lets the signalling thread hand a value to the waiter.
 */
package android.taobao.windvane.thread;

public class LockObject {

    public int result = 0;

    private boolean needwait = true;

    public synchronized void lwait() {
        while (needwait) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    public synchronized void lnotify() {
        if (needwait) {
            needwait = false;
            notify();
        }
    }
}
