// Stand-in for the business platform's save service helper (the platform can't be had).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        ORM.create().save(dataEntities);
    }
}
