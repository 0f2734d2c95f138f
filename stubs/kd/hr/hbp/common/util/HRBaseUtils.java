// Stand-in for the HR platform's base utilities (the platform can't be had): audit fields from the
// current user and now.
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class HRBaseUtils {
    public static void setCreateField(DynamicObject dataEntity) {
        dataEntity.set("creator", RequestContext.get().getCurrUserId());
        dataEntity.set("createtime", new Date());
    }

    public static void setModifyField(DynamicObject dataEntity) {
        dataEntity.set("modifier", RequestContext.get().getCurrUserId());
        dataEntity.set("modifytime", new Date());
    }
}
