// Stand-in for the business platform's schedule service helper (the platform can't be had).
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;

public class ScheduleServiceHelper {
    public static TaskInfo queryTask(String taskId) {
        return ServiceFactory.getService(ScheduleManager.class).getTask(taskId);
    }
}
