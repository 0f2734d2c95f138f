// Stand-in for the business platform's operations (the platform can't be had): save and editsave
// check the platform's required fields, number and name, then store the objects.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

public class OperationServiceHelper {
    private static final String[] REQUIRED = {"number", "name"};

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject dataEntity : dataEntities) {
            for (String field : REQUIRED) {
                String value = dataEntity.getString(field);
                if (value == null || value.isEmpty()) {
                    result.addError(field + " is required");
                }
            }
        }
        if (result.isSuccess()) {
            ORM.create().save(dataEntities);
        }
        return result;
    }
}
