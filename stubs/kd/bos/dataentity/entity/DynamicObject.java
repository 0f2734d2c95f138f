// Stand-in for the business platform's data object (the platform can't be had): a row of one entity.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** "a.b" walks references; "x_id" is the id of reference x unless a value "x_id" is held. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = values.get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public Object getPkValue() {
        return getLong("id");
    }

    /** A deep copy read as the given entity, so the store and its callers never share a row. */
    public DynamicObject copy(String asEntity) {
        DynamicObject copy = new DynamicObject(asEntity);
        values.forEach((name, value) -> copy.values.put(name, value instanceof DynamicObject
                ? ((DynamicObject) value).copy(((DynamicObject) value).entityName) : value));
        return copy;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
