// Stand-in for the business platform's data service helper (the platform can't be had): reads the
// in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /** The matching rows sorted ascending by orderBy (missing values first), the first top of them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        Comparator<Object> byValue = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));
        return Arrays.stream(ORM.create().query(entityName, filters))
                .sorted(Comparator.comparing(row -> row.get(orderBy), byValue))
                .limit(top).toArray(DynamicObject[]::new);
    }
}
