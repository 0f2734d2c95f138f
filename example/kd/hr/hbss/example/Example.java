package kd.hr.hbss.example;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.task.CapacityDimUpgradeTask;

/**
 * Plays the host's part: seeds the stand-in store, sets the request context, runs each job and
 * prints what came back.
 */
public class Example {
    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1L);
        capacityDimUpgrade();
    }

    private static DynamicObject save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    private static DynamicObject capacityGroup(String number, String name, DynamicObject parent) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hbss_capacitygroup");
        row.set("number", number);
        row.set("name", name);
        row.set("parentdim", parent);
        return save(row);
    }

    private static void capacityDimUpgrade() {
        System.out.println("== Capacity dimension upgrade task ==");
        DynamicObject alpha = capacityGroup("A", "Alpha", null);
        DynamicObject beta = capacityGroup("B", "Beta", alpha);
        capacityGroup("C", "Gamma", beta);
        capacityGroup("D", "Delta", null);
        ScheduleManager scheduler = ServiceFactory.getService(ScheduleManager.class);
        scheduler.registerTask(new TaskInfo("task-1", "job-1", "schedule-1"));
        CapacityDimUpgradeTask task = new CapacityDimUpgradeTask();
        task.setTaskId("task-1");
        task.execute(RequestContext.get(), Collections.emptyMap());
        for (DynamicObject row : new HRBaseServiceHelper("hbss_capacitygroup").query("", new QFilter[0])) {
            System.out.printf("%s id %s, level %s, longnumber %s, fullname %s, isleaf %s, parent %s%n", row.get("number"), row.get("id"),
                    row.get("level"), row.get("longnumber"), row.get("fullname"), row.get("isleaf"), row.get("parent"));
        }
        System.out.println("job enabled: " + scheduler.isEnabled("job-1") + ", schedule enabled: " + scheduler.isEnabled("schedule-1"));
    }
}
