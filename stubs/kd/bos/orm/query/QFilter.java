// Stand-in for the business platform's query filter (the platform can't be had): "=" and "in".
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** A reference on the row side compares by its id; values compare by their text. */
    public boolean match(DynamicObject row) {
        Object field = row.get(property);
        String text = String.valueOf(field instanceof DynamicObject ? ((DynamicObject) field).getPkValue() : field);
        if (QCP.in.equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            return values.stream().anyMatch(one -> text.equals(String.valueOf(one)));
        }
        return text.equals(String.valueOf(value));
    }
}
