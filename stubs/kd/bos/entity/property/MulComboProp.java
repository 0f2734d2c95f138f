// Stand-in for the business platform's multi-select combo property (the platform can't be had).
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    public MulComboProp(String items) {
        super(items);
    }
}
