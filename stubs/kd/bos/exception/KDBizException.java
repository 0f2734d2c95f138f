// Stand-in for the business platform's business exception (the platform can't be had).
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(BosErrorCode errorCode, String message) {
        super(message);
    }
}
