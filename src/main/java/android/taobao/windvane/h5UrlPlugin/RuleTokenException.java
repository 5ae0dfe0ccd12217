/*
 * Checked exception thrown when a rule's token is missing or wrong.
 */
package android.taobao.windvane.h5UrlPlugin;

public class RuleTokenException extends Exception {
    public RuleTokenException(String detailMessage) {
        super(detailMessage);
    }
}
