package android.taobao.windvane;

/**
 * 错误异常
 * 
 */
public class WindvaneException extends Exception {

    private static final long serialVersionUID = -4046535764429263458L;

    /** 错误码 */
    private int errorCode;

    // Constructors
    /**
     * throws exception with a message
     * 
     * @param msg the exception's message
     */
    public WindvaneException(String msg) {
        super(msg);
    }

    /**
     * throws exception with cause
     * 
     * @param cause the cause for the exception
     */
    public WindvaneException(Throwable cause) {
        super(cause);
    }

    /**
     * throws exception with a message and cause
     * 
     * @param msg the exception's message
     * @param cause the cause for the exception
     */
    public WindvaneException(String msg, Throwable cause) {
        super(msg, cause);
    }

    // Constructors with errorcode
    /**
     * 允许设置错误码
     */
    public WindvaneException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    /**
     * 允许设置错误码
     */
    public WindvaneException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * Leaves the error code at its default of 0.
     */
    public WindvaneException() {
        super();
    }

    /**
     * 返回错误码
     * 
     * @return errorCode
     */
    public int getErrorCode() {
        // Returns 0 unless a constructor taking an error code was used.
        return this.errorCode;
    }
}
