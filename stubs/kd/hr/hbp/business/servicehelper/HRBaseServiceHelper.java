// Stand-in for the HR platform's entity service helper (the platform can't be had): reads and writes
// one entity's rows in the in-memory store. Select lists are ignored: whole rows come back.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return ORM.create().query(entityName, filters);
    }

    public int count(String entityName, QFilter[] filters) {
        return ORM.create().query(entityName, filters).length;
    }

    public boolean isExists(QFilter[] filters) {
        return count(entityName, filters) > 0;
    }

    /** The first matching row, or null. */
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = query(null, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOne(Object pk) {
        return loadDynamicObject(new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public void update(DynamicObject[] dataEntities) {
        ORM.create().save(dataEntities);
    }

    public void updateOne(DynamicObject dataEntity) {
        update(new DynamicObject[]{dataEntity});
    }

    public void saveOne(DynamicObject dataEntity) {
        update(new DynamicObject[]{dataEntity});
    }

    public void deleteByFilter(QFilter[] filters) {
        ORM.create().delete(entityName, filters);
    }
}
