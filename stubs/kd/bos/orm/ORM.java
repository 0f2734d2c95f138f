// Stand-in for the business platform's data store (the platform can't be had): every entity's rows
// held in memory, copied on load and on save. An entity may read and write another's table, as the
// metadata file says.
package kd.bos.orm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final AtomicLong SEQUENCE = new AtomicLong(100000L);
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return SEQUENCE.incrementAndGet();
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(EntityMetadataCache.getDataEntityType(entityName).getTableName(),
                name -> new LinkedHashMap<>());
    }

    /** Copies of the rows that match every filter, in the order they were first stored. */
    public DynamicObject[] query(String entityName, QFilter[] filters) {
        return table(entityName).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.match(row)))
                .map(row -> row.copy(entityName)).toArray(DynamicObject[]::new);
    }

    /** Stores a copy of each object; one without an id gets one first. */
    public void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if ((Long) object.getPkValue() == 0L) {
                object.set("id", genLongId(object.getEntityName()));
            }
            table(object.getEntityName()).put((Long) object.getPkValue(), object.copy(object.getEntityName()));
        }
    }

    public void delete(String entityName, QFilter[] filters) {
        table(entityName).values().removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.match(row)));
    }
}
