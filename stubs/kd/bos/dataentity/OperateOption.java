// Stand-in for the business platform's operation options (the platform can't be had).
package kd.bos.dataentity;

public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
