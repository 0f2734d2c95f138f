// Stand-in for the business platform's filter operators (the platform can't be had).
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String in = "in";

    private QCP() {
    }
}
