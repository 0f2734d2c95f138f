/*
 * Rebuilds the tree fields of every capacity dimension row in hbss_capacitygroup as a one-off
 * scheduled job. execute runs upgrade and then disables the task's own job and schedule. upgrade
 * loads all rows and hands them to dealTree. dealTree derives each row's long number, full name,
 * level, parent and leaf flag by following parentdim_id links through a map keyed by id. The rows
 * are then written back in one update.
 */
package kd.hr.hbss.bussiness.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 能力维度升级任务
 */
public class CapacityDimUpgradeTask extends AbstractTask {
    /**
     * Fields loaded for each row, covering the fields that dealTree writes so that the update can
     * persist them.
     */
    private static final String NEW_PROPERTIES = "longnumber,fullname,isleaf,level,masterid,createorg,number,name,parentdim.longnumber,parentdim.level,parentdim.fullname,parentdim.isleaf,type,ctrlstrategy,description,createtime,modifytime,modifier,org,parent";
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        upgrade();
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // taskId identifies the running task, whose job and schedule are disabled after the
        // upgrade so the task does not fire again on its schedule.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }

    public void upgrade(){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_capacitygroup");
        DynamicObject[] originalArray = helper.query(NEW_PROPERTIES, new QFilter[]{});
        // With no rows there is nothing to rebuild, and the early return also skips the update
        // call.
        if (null == originalArray || originalArray.length == 0) {
            return;
        }
        //默认全部设置为末级
        Arrays.stream(originalArray).forEach(dynamicObject ->
                dynamicObject.set("isleaf",true)
        );
        dealTree(originalArray);
        //保存数据
        helper.update(originalArray);
    }

    //层级维度处理
    private void dealTree(DynamicObject[] originalArray) {
        //父节点ID列表
        List<Long> parentIdList = Arrays.stream(originalArray).map(dynamicObject ->
                dynamicObject.getLong("parentdim_id")).collect(Collectors.toList());
        //数据map,key：id，value：行数据
        Map<Long, DynamicObject> dyMap = Arrays.stream(originalArray)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1));
        //移除表示无父节点的0
        parentIdList.remove(0L);

        // Each row's own number and name start the lists, and ancestors are then appended nearest
        // first. For example, root 01 "A" with child 02 "B" gives ["02","01"] for the child.
        Arrays.stream(originalArray).forEach(dynamicObject -> {
            long parent = dynamicObject.getLong("parentdim_id");
            List<String> longNumberList = new ArrayList<>();
            longNumberList.add(dynamicObject.getString("number"));
            List<String> fullNameList = new ArrayList<>();
            fullNameList.add(dynamicObject.getString("name"));
            //递归组装长编码和长名称
            if (parent > 0) {
                getParent(parent, longNumberList, fullNameList, dyMap, 0);
            }
            // Reversing puts the root first, so the child above gets longnumber "01.02", fullname
            // "A.B" and level 2.
            Collections.reverse(longNumberList);
            Collections.reverse(fullNameList);
            String longNumber = String.join(".", longNumberList);
            String fullName = String.join(".", fullNameList);

            //设置层次、长编码、长名称
            dynamicObject.set("level", longNumberList.size());
            dynamicObject.set("longnumber", longNumber);
            dynamicObject.set("fullname", fullName);
            // parent takes the raw parentdim_id, which is 0 for a root row.
            dynamicObject.set("parent",parent);
            long id = dynamicObject.getLong("id");
            //设置是否末级
            if (!parentIdList.contains(id)) {
                dynamicObject.set("isleaf", true);
            } else {
                dynamicObject.set("isleaf", false);
            }


        });
    }

    /**
     * Appends the number and name of parent and then of each further ancestor until it reaches an
     * id of 0, an id missing from dyMap, or the depth guard. level starts at 0 and the guard
     * returns once it exceeds 10, so at most 11 ancestors are added, which also bounds a chain
     * that loops back on itself.
     */
    private void getParent(long parent, List<String> longNumber, List<String> fullName, Map<Long, DynamicObject> dyMap, int level){
        //不能超过10层
        if( level > 10) {
            return;
        }
        if (parent == 0) {
            return;
        }
        DynamicObject dynamicObject = dyMap.get(parent);

        // A parentdim_id that points at a row outside the query result ends the chain here, so the
        // long number begins at the last ancestor found.
        if( null == dynamicObject ){
            return;
        }

        String name = dynamicObject.getString("name");
        String number = dynamicObject.getString("number");

        longNumber.add(number);
        fullName.add(name);
        long parentId = dynamicObject.getLong("parentdim_id");
        level++;
        getParent(parentId, longNumber, fullName, dyMap, level);
    }
}
