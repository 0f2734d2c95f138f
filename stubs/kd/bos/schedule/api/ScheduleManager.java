// Stand-in for the business platform's scheduler (the platform can't be had): tasks, their job and
// schedule, and whether each job and schedule is enabled, held in memory. The host registers tasks.
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScheduleManager {
    private final Map<String, TaskInfo> tasks = new HashMap<>();
    private final Set<String> enabled = new HashSet<>();

    public void registerTask(TaskInfo task) {
        tasks.put(task.getId(), task);
        enabled.add(task.getJobId());
        enabled.add(task.getScheduleId());
    }

    public TaskInfo getTask(String taskId) {
        return tasks.get(taskId);
    }

    public boolean isEnabled(String jobOrScheduleId) {
        return enabled.contains(jobOrScheduleId);
    }

    public void disableJob(String jobId) {
        enabled.remove(jobId);
    }

    public void disableSchedule(String scheduleId) {
        enabled.remove(scheduleId);
    }
}
