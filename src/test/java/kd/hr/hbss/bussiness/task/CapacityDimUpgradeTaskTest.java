/*
 * Checks that CapacityDimUpgradeTask fills each capacity group's level, longnumber, fullname,
 * isleaf and parent from the groups' parentdim links, and that execute also disables the job and
 * schedule of its task. Each test saves groups through one helper on hbss_capacitygroup, runs the
 * upgrade, then reloads rows by key and asserts on the stored values.
 */
package kd.hr.hbss.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CapacityDimUpgradeTaskTest {
    private final HRBaseServiceHelper groups = new HRBaseServiceHelper("hbss_capacitygroup");

    /**
     * Empties the group table before each test, so rows saved by one test can't enter another's
     * tree.
     */
    @BeforeEach
    void clearGroups() {
        groups.deleteByFilter(new QFilter[0]);
    }

    /**
     * parentField is "parentdim" to link a saved row, or "parentdim_id" to give only a key, which
     * need not belong to any row. The asserts compare against the returned row's key, so saveOne
     * must leave the key set on it.
     */
    private DynamicObject group(String number, String name, String parentField, Object parent) {
        DynamicObject row = groups.generateEmptyDynamicObject();
        row.set("number", number);
        row.set("name", name);
        row.set(parentField, parent);
        groups.saveOne(row);
        return row;
    }

    private DynamicObject stored(DynamicObject row) {
        return groups.queryOne(row.getPkValue());
    }

    @Test
    void executeRebuildsTheTreeAndDisablesItsJobAndSchedule() {
        // A→B→C is a chain of three and D stands alone. So B is an inner node at level 2, C and D
        // are leaves, and A is a root with a child.
        DynamicObject a = group("A", "Alpha", "parentdim", null);
        DynamicObject b = group("B", "Beta", "parentdim", a);
        DynamicObject c = group("C", "Gamma", "parentdim", b);
        DynamicObject d = group("D", "Delta", "parentdim", null);
        ScheduleManager scheduler = ServiceFactory.getService(ScheduleManager.class);
        // Registering enables job j1 and schedule s1, which the last two asserts expect to be off
        // after execute.
        scheduler.registerTask(new TaskInfo("t1", "j1", "s1"));
        CapacityDimUpgradeTask task = new CapacityDimUpgradeTask();
        task.setTaskId("t1");

        task.execute(RequestContext.get(), Collections.emptyMap());

        DynamicObject storedB = stored(b);
        assertEquals(2, storedB.getInt("level"));
        assertEquals("A.B", storedB.getString("longnumber"));
        assertEquals("Alpha.Beta", storedB.getString("fullname"));
        assertFalse((Boolean) storedB.get("isleaf"));
        assertEquals(a.getPkValue(), storedB.getLong("parent"));
        assertEquals("A.B.C", stored(c).getString("longnumber"));
        assertEquals(3, stored(c).getInt("level"));
        assertTrue((Boolean) stored(c).get("isleaf"));
        assertFalse((Boolean) stored(a).get("isleaf"));
        assertEquals("Delta", stored(d).getString("fullname"));
        assertTrue((Boolean) stored(d).get("isleaf"));
        assertFalse(scheduler.isEnabled("j1"));
        assertFalse(scheduler.isEnabled("s1"));
    }

    @Test
    void aParentOutsideTheRowsLeavesTheRowAtLevelOneWithItsParentCopied() {
        // 999 names no stored row, so X must come out as a root while 999 is still copied as its
        // parent.
        DynamicObject orphan = group("X", "Xeno", "parentdim_id", 999L);

        // Calls upgrade rather than execute, so this test sets no task id and registers nothing
        // with the scheduler.
        new CapacityDimUpgradeTask().upgrade();

        DynamicObject stored = stored(orphan);
        assertEquals(1, stored.getInt("level"));
        assertEquals("X", stored.getString("longnumber"));
        assertEquals("Xeno", stored.getString("fullname"));
        assertEquals(999L, stored.getLong("parent"));
    }
}
