// Stand-in for the business platform's exception (the platform can't be had).
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
