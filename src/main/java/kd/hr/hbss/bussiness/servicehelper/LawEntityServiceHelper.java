/*
 * Static helpers that maintain legal entity records and the records that point to them. The first
 * flow, createLawEntity or changeLawEntity, runs in a fixed order. It validates the DTO against
 * entity metadata and the assocorg system parameter, then fills a legal entity or its change
 * record. It saves that record through a platform operation, writes status and enable directly,
 * and can then call syncAddSignCompany to create or change an employing unit. The second flow,
 * relLawEntity, takes an entity code, an operation key and business records. It keeps one usage
 * row per record-to-legal-entity link and, per entity code, a boolean flag on the legal entity
 * that marks whether it is referenced. No mutable state is shared; buildFilters and
 * buildLawByRelStatus map the five entity codes to the five flag fields.
 */
package kd.hr.hbss.bussiness.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.model.basedata.LawEntityChangeDto;
import kd.hr.hbp.common.model.basedata.LawEntityDto;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 法律实体业务处理类
 */
public class LawEntityServiceHelper {

    /**
     * LOGGER
     */
    private final static Log LOGGER = LogFactory.getLog(LawEntityServiceHelper.class);

    /**
     * lawentity
     */
    private final static String LAWENTITY = "lawentity";

    /**
     * lawentity
     */
    public static final String HBSS_LAWENTITY = "hbss_lawentity";
    /**
     * Change entity of the legal entity; changeLawEntity loads it with the same primary key as the
     * legal entity itself.
     */
    public static final String HBSS_LAWENTITYCHG = "hbss_lawentitychg";
    /**
     * Usage table: each row stores an entity code in number, a business record id in opitemid and
     * the referenced legal entity id in rellawentityid.
     */
    public static final String HBSS_LAWENTITYUSE = "hbss_lawentityuse";
    private final static String HBSS_ENTERPRISE = "hbss_enterprise";
    private final static String HBSS_SIGNCOMPANY = "hbss_signcompany";
    private final static String HBSS_TAXUNIT = "hbss_taxunit";
    private final static String SITBS_WELFAREPAYER = "sitbs_welfarepayer";
    private final static String HSBS_PAYSUBJECT = "hsbs_paysubject";

    /**
     * Boolean fields on the legal entity, one per entity code; relLawEntity sets a field true when
     * a record of that code links the legal entity and false once no usage row of that code refers
     * to it.
     */
    private final static String ENTERPRISE = "enterprise";
    private final static String SIGNCOMPANY = "signcompany";
    private final static String TAXUNIT = "taxunit";
    private final static String WELFAREPAYER = "welfarepayer";
    private final static String PAYSUBJECT = "paysubject";

    /**
     * Column names in the usage table, shared by every filter the relLawEntity methods build.
     */
    private final static String OPITEMID = "opitemid";
    private final static String RELLAWENTITYID = "rellawentityid";

    /**
     * Action codes returned by buildRelLawFlag and checked by chkUpdRelParam and
     * updateRelLawEntity.
     */
    private final static int REL_FLAG_0 = 0; // 添加关联法律实体
    private final static int REL_FLAG_1 = 1; // 取消关联法律实体
    private final static int REL_FLAG_2 = 2; // 修改关联法律实体
    /**
     * Values written to, or filtered on, the per-code flag field of the legal entity.
     */
    private final static boolean REL_STATUS_0 = false; // 是否关联法律实体属性值false-无关联法律实体
    private final static boolean REL_STATUS_1 = true; // 是否关联法律实体属性值true-有关联法律实体

    /**
     * 由客户参数判断关联法人是否必录
     *
     * @return 关联法人是否必录
     */
    public static boolean queryAssocOrg() {
        // A request with no organisation (id 0) falls back to the HR root organisation, so the
        // parameter is always read for some organisation.
        long orgId = RequestContext.get().getOrgId() == 0 ? OrgServiceUtil.getHRRootOrgId() : RequestContext.get().getOrgId();
        AppParam appParam = new AppParam("XYRL3+A8Z+Z", orgId);
        Object sysParamAssocOrg = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "assocorg");
        // Defaults to true, so an unset parameter makes the associated legal person mandatory in
        // checkSignCompInfo.
        boolean assocorg = true;
        if (!Objects.isNull(sysParamAssocOrg)) {
            assocorg = (Boolean) sysParamAssocOrg;
        }
        return assocorg;
    }

    /**
     * 同步新增聘用单位
     * @param lawEntityDyo 法律实体数据包
     * @return 聘用单位数据包
     */
    @ExcludeFromJacocoGeneratedReport
    public static DynamicObject syncAddSignCompany(DynamicObject lawEntityDyo) {

        // 1、先找聘用单位变更表
        HRBaseServiceHelper signChService = new HRBaseServiceHelper("hbss_signcompanych");
        // Looks for an employing unit change record already linked to this legal entity; finding
        // one switches the method from creating a new unit to changing the existing one.
        DynamicObject signCompanyDyo = signChService.loadDynamicObject(new QFilter[]{new QFilter("lawentity", QCP.equals, lawEntityDyo.getPkValue())});
        // 2、变更单位数据不存在
        if (signCompanyDyo == null) {
            // No linked unit exists, so a new hbss_signcompany record is built from an empty
            // object and filled from the legal entity.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_signcompany");
            signCompanyDyo = serviceHelper.generateEmptyDynamicObject();
            genNewSignCompanyDyo(lawEntityDyo, signCompanyDyo);
            // Saving through the save operation runs the entity's validations; on failure the
            // message of the first validation error becomes the exception text.
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    "save", "hbss_signcompany", new DynamicObject[]{signCompanyDyo}, OperateOption.create());
            if (!operationResult.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString(
                        "同步新增聘用单位失败：%1$s。", "LawEntityServiceHelper_0", "hrmp-hbss-business"),
                        operationResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
            }
            // 执行提交
            modifyDyoStatus(serviceHelper, signCompanyDyo.getPkValue(), "C", "1");
        } else {
            // 变更单位数据存在
            // 找到聘用单位的时候需要找到对应的ID
            modifyDyoStatus(signChService, signCompanyDyo.getPkValue(), "A", "1");
            // Before this line the change record was put in status A by a direct update. Its
            // business fields are now changed on the loaded object and submitted with editsave.
            String oprsts = lawEntityDyo.getString("oprsts");
            if ("2".equals(oprsts)) { // 经营状态为注销
                // Operating status "2" is cancellation, so the unit is marked as cancelled and its
                // other fields are left as loaded.
                signCompanyDestroy(signCompanyDyo);
            } else {
                // Any other operating status copies the legal entity fields onto the unit and
                // records an ordinary change.
                modifySignCompany(lawEntityDyo, signCompanyDyo);
                setSignCompanyCh(signCompanyDyo);
            }
            // The change record was set to status "A" just before this call. The reset to "C" comes
            // before the success check, so it returns to "C" whether or not editsave succeeded.
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    "editsave", "hbss_signcompanych", new DynamicObject[]{signCompanyDyo}, OperateOption.create());
            // 执行提交
            modifyDyoStatus(signChService, signCompanyDyo.getPkValue(), "C", "1");
            // The first validation error message is reported, as in the create branch.
            if (!operationResult.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString(
                        "同步变更聘用单位失败：%1$s", "LawEntityServiceHelper_7", "hrmp-hbss-business"),
                        operationResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
            }
        }
        // Returns either the newly saved unit or the change record, holding the values set in
        // memory during this call.
        return signCompanyDyo;
    }

    /**
     * 给聘用单位变更数据赋值
     *
     * @param signCompanyChDyo 聘用单位变更单据数据包
     */
    @ExcludeFromJacocoGeneratedReport
    private static void setSignCompanyCh(DynamicObject signCompanyChDyo) {
        // Change type "2" marks an ordinary change from the legal entity; signCompanyDestroy uses
        // "1" for cancellation.
        signCompanyChDyo.set("changetype", "2");
        HRBaseUtils.setModifyField(signCompanyChDyo);
        signCompanyChDyo.set("changereason", ResManager.loadKDString("法律实体变更", "LawEntityServiceHelper_6", "hrmp-hbss-business"));
    }

    /**
     * 聘用单位注销
     *
     * @param signCompanyChDyo 聘用单位变更单据数据包
     */
    @ExcludeFromJacocoGeneratedReport
    private static void signCompanyDestroy(DynamicObject signCompanyChDyo) {
        // Change type "1" together with ischangecon true marks the cancellation case that
        // syncAddSignCompany chooses when operating status is "2".
        signCompanyChDyo.set("changetype", "1");
        signCompanyChDyo.set("ischangecon", true);
        HRBaseUtils.setModifyField(signCompanyChDyo);
        signCompanyChDyo.set("changereason", ResManager.loadKDString("法律实体注销", "LawEntityServiceHelper_17", "hrmp-hbss-business"));
    }

    /**
     * 修改数据包状态
     *
     * @param serviceHelper 聘用单位辅助类
     * @param dyoPk         聘用单位主键
     * @param status        状态
     * @param enable        是否使用
     */
    @ExcludeFromJacocoGeneratedReport
    private static void modifyDyoStatus(HRBaseServiceHelper serviceHelper, Object dyoPk, String status, String enable) {
        // Reloads the record by key and writes only status and enable with updateOne, so no save
        // or editsave operation runs here; a missing record is silently skipped.
        DynamicObject dynamicObject = serviceHelper.queryOne(dyoPk);
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set("status", status);
        dynamicObject.set("enable", enable);
        serviceHelper.updateOne(dynamicObject);
    }

    /**
     * 修改聘用单位
     *
     * @param lawEntityDyo   法律实体数据包
     * @param signCompanyDyo 聘用单位数据包
     */
    @ExcludeFromJacocoGeneratedReport
    private static void modifySignCompany(DynamicObject lawEntityDyo, DynamicObject signCompanyDyo) {
        // 修改法律单位
        HRBaseUtils.setModifyField(signCompanyDyo);
        // Number and name are copied as they are. Reorg is set to the legal entity only when its
        // entity type is "1"; otherwise the unit keeps whatever reorg it already had.
        signCompanyDyo.set("number", lawEntityDyo.get("number"));
        signCompanyDyo.set("name", lawEntityDyo.get("name"));
        if ("1".equals(lawEntityDyo.getString("entitytype")))
            signCompanyDyo.set("reorg", lawEntityDyo);
        signCompanyDyo.set("representative", lawEntityDyo.get("representative"));
        // Field names differ between the two entities: uniformsocialcreditcode becomes unifiedcode
        // and phone becomes contactnumber.
        signCompanyDyo.set("unifiedcode", lawEntityDyo.get("uniformsocialcreditcode"));
        signCompanyDyo.set("address", lawEntityDyo.get("address"));
        signCompanyDyo.set("contactnumber", lawEntityDyo.get("phone"));
    }

    /**
     * 根据法律实体数据新增聘用单位
     *
     * @param lawEntityDyo   法律实体数据
     * @param signCompanyDyo 聘用单位数据
     */
    @ExcludeFromJacocoGeneratedReport
    private static void genNewSignCompanyDyo(DynamicObject lawEntityDyo, DynamicObject signCompanyDyo) {
        // Shared fields are copied first, then the fields that exist only on a new unit.
        modifySignCompany(lawEntityDyo, signCompanyDyo);
        // 特有字段
        DynamicObject createOrg = lawEntityDyo.getDynamicObject("createorg");
        signCompanyDyo.set("createorg", createOrg);
        signCompanyDyo.set("org", createOrg);
        signCompanyDyo.set("useorg", createOrg);
        signCompanyDyo.set("ctrlstrategy", "5");
        signCompanyDyo.set("lawentity", lawEntityDyo);
        HRBaseUtils.setCreateField(signCompanyDyo);
        // 生成主键
        long signCompanyPk = ORM.create().genLongId("hbss_signcompany");
        signCompanyDyo.set("status", "C");
        signCompanyDyo.set("enable", "1");
        signCompanyDyo.set("id", signCompanyPk);
    }

    /**
     * 新增法律实体
     *
     * @param addLawEntityParam 新增法律实体Dto
     */
    @ExcludeFromJacocoGeneratedReport
    public static void createLawEntity(LawEntityDto addLawEntityParam) {
        // Only the number is logged, not the whole DTO.
        LOGGER.info("lawEntity-service-createLawEntity, param:{}", addLawEntityParam.getNumber());
        // 1. 参数校验
        checkCreateLawEntityParam(addLawEntityParam);
        // 2. 聘用单位信息校验
        checkSignCompInfo(addLawEntityParam);
        // 3. 生成实体基本信息
        HRBaseServiceHelper lawHelper = new HRBaseServiceHelper(HBSS_LAWENTITY);
        // The empty record first gets its id and organisations, then the DTO values. Both
        // validations above run before anything is built, so a rejected DTO writes nothing.
        DynamicObject lawEntityDyo = lawHelper.generateEmptyDynamicObject();
        initEmpLawEntityInfo(lawEntityDyo);
        genLawEntityDyoByDto(addLawEntityParam, lawEntityDyo);
        // 4. 保存法律实体
        LOGGER.info("lawEntity-service-createLawEntity, save LawEntityPk:{}", lawEntityDyo.getPkValue());
        // On failure the first validation error message is reported and nothing further is done,
        // so no employing unit is created.
        OperationResult saveOpRst = OperationServiceHelper.executeOperate("save", HBSS_LAWENTITY,
            new DynamicObject[]{lawEntityDyo}, OperateOption.create());
        if (!saveOpRst.isSuccess()) {
            throw new KDBizException(
                String.format(ResManager.loadKDString("新增法律实体失败：%1$s", "LawEntityServiceHelper_14", "hrmp-hbss-business"),
                    saveOpRst.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
        }
        // After a successful save the new record is moved to status C and enable 1 by a direct
        // update.
        modifyDyoStatus(lawHelper, lawEntityDyo.getPkValue(), "C", "1");
        // 5. 新增聘用单位
        if (addLawEntityParam.isSyncAddSignCompany()) {
            // Uses the in-memory record, whose id matches the saved row because
            // initEmpLawEntityInfo assigned it before the save.
            syncAddSignCompany(lawEntityDyo);
        }
    }

    /**
     * 变更法律实体
     *
     * @param lawEntityChangeParam 法律实体Dto
     */
    @ExcludeFromJacocoGeneratedReport
    public static void changeLawEntity(LawEntityChangeDto lawEntityChangeParam) {
        // Logs the target id and number before validation, so rejected requests are still traced.
        LOGGER.info("lawEntity-service-changeLawEntity, param:id:{},number:{}",
            lawEntityChangeParam.getLawEntityId(), lawEntityChangeParam.getNumber());
        // 1. 参数校验
        checkCreateLawEntityParam(lawEntityChangeParam);
        // Entity type and property control are checked by the create checks. This call adds id
        // existence, the not-cancelled state and a required change description. The employing unit
        // checks run only later, inside genLawEntityChgDyoByDto, when the old type is "3".
        checkChangeParam(lawEntityChangeParam);
        // 2. 生成变更数据
        HRBaseServiceHelper lawChgHelper = new HRBaseServiceHelper(HBSS_LAWENTITYCHG);
        HRBaseServiceHelper lawHelper = new HRBaseServiceHelper(HBSS_LAWENTITY);
        // Both records are loaded with the same id: the change record receives the new values,
        // while the legal entity keeps the stored values used for comparison.
        DynamicObject lawEntityChgDyo = lawChgHelper.loadSingle(lawEntityChangeParam.getLawEntityId());
        DynamicObject dbLawEntityDyo = lawHelper.loadSingle(lawEntityChangeParam.getLawEntityId());
        // Must run before getChangeType, which compares the filled change record against the
        // stored legal entity.
        genLawEntityChgDyoByDto(lawEntityChangeParam, lawEntityChgDyo, dbLawEntityDyo);
        String changeType = getChangeType(dbLawEntityDyo, lawEntityChgDyo, lawEntityChangeParam.isCancellation());
        LOGGER.info("lawEntity-service-changeLawEntity, changeType:{}", changeType);
        // Stores the joined codes, for example ",1,2," when the name and the address changed.
        lawEntityChgDyo.set("type", changeType);
        // 3. 变更法律实体信息
        modifyDyoStatus(lawHelper, lawEntityChangeParam.getLawEntityId(), "A", "1");
        LOGGER.info("lawEntity-service-changeLawEntity, editsave:{}", lawEntityChgDyo.getPkValue());
        OperationResult editOpRst = OperationServiceHelper.executeOperate("editsave", HBSS_LAWENTITYCHG,
            new DynamicObject[]{lawEntityChgDyo}, OperateOption.create());
        modifyDyoStatus(lawHelper, lawEntityChangeParam.getLawEntityId(), "C", "1");
        if (!editOpRst.isSuccess()) {
            throw new KDBizException(
                String.format(ResManager.loadKDString("变更法律实体失败：%1$s", "LawEntityServiceHelper_18", "hrmp-hbss-business"),
                    editOpRst.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
        }
        // 4. 新增聘用单位
        if (lawEntityChangeParam.isSyncAddSignCompany()) {
            // Passes the change record, not the stored legal entity, so the employing unit is
            // matched and filled from the values just submitted.
            syncAddSignCompany(lawEntityChgDyo);
        }

    }

    /**
     * Returns change type codes joined by commas, with surrounding commas. Cancellation always
     * gives ",3,". Otherwise codes follow the check order 1, 4, 5, 2: a changed name, entity type
     * and address give ",1,4,2,". No detected change gives "".
     */
    @ExcludeFromJacocoGeneratedReport
    private static String getChangeType(DynamicObject dbLawEntityDyo, DynamicObject lawEntityChgDyo, boolean isCancellation) {
        // Stays empty when the record is not cancelled and none of the four compared fields
        // differ.
        String mulType = "";
        if (isCancellation) {
            // 注销
            mulType = ",3,";
        } else {
            // At most four codes can be added, so the initial capacity of 10 is never exceeded.
            List<String> typeList = new ArrayList<>(10);
            // Either name or firm name differing gives code "1". A switch to entity type "3"
            // clears firmname on the change record, so a previously filled firm name also yields
            // "1", alongside "4".
            if (!HRStringUtils.equals(dbLawEntityDyo.getString("name"), lawEntityChgDyo.getString("name"))
                    || !HRStringUtils.equals(dbLawEntityDyo.getString("firmname"), lawEntityChgDyo.getString("firmname"))) {
                // 变更名称
                typeList.add("1");
            }
            if (!HRStringUtils.equals(dbLawEntityDyo.getString("entitytype"), lawEntityChgDyo.getString("entitytype"))) {
                typeList.add("4");
            }
            if (!HRStringUtils.equals(dbLawEntityDyo.getString("propctl"), lawEntityChgDyo.getString("propctl"))) {
                typeList.add("5");
            }
            if (!HRStringUtils.equals(dbLawEntityDyo.getString("address"), lawEntityChgDyo.getString("address"))) {
                typeList.add("2");
            }
            // Codes are joined with commas and wrapped in commas, so each code can be matched as
            // ",n,".
            if (typeList.size() > 0) {
                mulType = "," + String.join(",", typeList) + ",";
            }

        }
        return mulType;
    }

    /**
     * 填充法律实体默认信息
     * {@link #createLawEntity(LawEntityDto)}
     *
     * @param lawEntityDyo 法律实体数据包
     */
    @ExcludeFromJacocoGeneratedReport
    private static void initEmpLawEntityInfo(DynamicObject lawEntityDyo) {
        // 生成主键
        long pk = ORM.create().genLongId(HBSS_LAWENTITY);
        // The key is generated before the save so the caller can log it and the employing unit
        // sync can reference the record.
        lawEntityDyo.set("id", pk);
        //初始化组织
        HRBaseServiceHelper bosOrgService = new HRBaseServiceHelper("bos_org");
        // Same organisation fallback as queryAssocOrg: id 0 in the request means the HR root
        // organisation.
        long orgId = RequestContext.get().getOrgId() == 0 ? OrgServiceUtil.getHRRootOrgId() : RequestContext.get().getOrgId();
        DynamicObject curBosOrg = bosOrgService.queryOne(orgId);
        // One organisation object fills the create, owning and using organisation, with control
        // strategy "5".
        lawEntityDyo.set("createorg", curBosOrg);
        lawEntityDyo.set("org", curBosOrg);
        lawEntityDyo.set("useorg", curBosOrg);
        lawEntityDyo.set("ctrlstrategy", "5");
    }

    /**
     * 根据Dto数据变更部分法律实体字段
     * {@link #changeLawEntity(LawEntityChangeDto)}
     *
     * @param param 变更法律实体Dto
     */
    @ExcludeFromJacocoGeneratedReport
    private static DynamicObject genLawEntityChgDyoByDto(LawEntityChangeDto param, DynamicObject lawChgDyo, DynamicObject lawOldDyo) {
        // Only these DTO fields overwrite the change record; number is never copied, so a change
        // cannot renumber a legal entity.
        lawChgDyo.set("name", param.getName()); // 名称
        lawChgDyo.set("desc", param.getChangeDesc()); // 变更说明
        lawChgDyo.set("entitytype", param.getEntityType()); // 实体类型
        lawChgDyo.set("propctl", param.getPropCtl()); // 属性管控
        // Cancellation writes operating status "2". checkChangeParam rejects later changes in that
        // state, and syncAddSignCompany treats it as cancelling the unit.
        if (param.isCancellation()) {
            // 注销
            lawChgDyo.set("oprsts", "2");
        } else {
            lawChgDyo.set("oprsts", "1");
        }
        lawChgDyo.set("description", param.getDescription());// 描述
        //不可编辑字段
        lawChgDyo.set("createorg", lawOldDyo.get("createorg"));
        lawChgDyo.set("org", lawOldDyo.get("org"));
        lawChgDyo.set("useorg", lawOldDyo.get("useorg"));
        lawChgDyo.set("ctrlstrategy", lawOldDyo.get("ctrlstrategy"));

        // Entity type "3" clears the associated organisation and every registration field on the
        // change record.
        if (StringUtils.equals("3", param.getEntityType())) {
            //如果实体类型是外部服务机构 清空字段
            lawChgDyo.set("adminorg", null);
            lawChgDyo.set("uniformsocialcreditcode", null);
            lawChgDyo.set("firmname", null);
            lawChgDyo.set("representative", null);
            lawChgDyo.set("establishmentdate", null);
            lawChgDyo.set("startdate", null);
            lawChgDyo.set("enddate", null);
            lawChgDyo.set("phone", null);
            lawChgDyo.set("address", null);
        } else {
            //如果原法律实体类型是外部服务机构，更新组织字段
            if (StringUtils.equals("3", lawOldDyo.getString("entitytype"))) {
                lawChgDyo.set("syncaddsigncomp", param.isSyncAddSignCompany());
                // 聘用单位信息校验
                checkSignCompInfo(param);
                writeLawOrgInfo(param, lawChgDyo);
            }
        }
        return lawChgDyo;
    }

    /**
     * 写法律实体-组织信息
     * {@link #genLawEntityDyoByDto(LawEntityDto, DynamicObject)}
     *
     * @param param       新增法律实体Dto
     * @param lawChgDyo 法律实体变更数据包
     */
    @ExcludeFromJacocoGeneratedReport
    private static void writeLawOrgInfo(LawEntityDto param, DynamicObject lawChgDyo) {
        // The associated organisation is used only when its id is non-null and non-zero and the
        // lookup finds it; otherwise the DTO's own registration values are written.
        HRBaseServiceHelper bosOrgService = new HRBaseServiceHelper("bos_org");
        Long adminOrgId = param.getAdminOrg();

        DynamicObject adminOrg = null;
        if (adminOrgId != null && adminOrgId != 0) {
            adminOrg = bosOrgService.queryOne(adminOrgId);
        }

        if (adminOrg != null) {
            lawChgDyo.set("adminorg", adminOrg); // 行政组织
            lawChgDyo.set("uniformsocialcreditcode", adminOrg.get("uniformsocialcreditcode")); // 统一社会信用代码
            // Organisation fields carry an "f" prefix on the org side. The business start date
            // reuses the establishment date, and the end date comes from businessterm.
            lawChgDyo.set("firmname", adminOrg.get("ffirmname"));// 公司名称
            lawChgDyo.set("representative", adminOrg.get("frepresentative")); //法定代表人
            lawChgDyo.set("establishmentdate", adminOrg.get("establishmentdate")); //成立日期
            lawChgDyo.set("startdate", adminOrg.get("establishmentdate")); //营业开始日期
            lawChgDyo.set("enddate", adminOrg.get("businessterm")); //营业结束日期
            lawChgDyo.set("phone", adminOrg.get("phone")); //电话
            lawChgDyo.set("address", adminOrg.getString("faddress")); //地址
        } else {
            // 法律实体信息
            lawChgDyo.set("representative", param.getLegalRepresentative()); // 法定代表人
            lawChgDyo.set("uniformsocialcreditcode", param.getUSCID()); // 统一社会信用代码
            lawChgDyo.set("address", param.getAddress()); // 地址
            lawChgDyo.set("phone", param.getPhone()); // 电话
            lawChgDyo.set("firmname", param.getCompanyName()); // 公司名称
            lawChgDyo.set("establishmentdate", param.getEstablishmentDate()); // 成立日期
            lawChgDyo.set("startdate", param.getBusinessStartDate()); // 营业开始日期
            lawChgDyo.set("enddate", param.getBusinessEndDate()); // 营业结束日期
        }
    }


    /**
     * 根据Dto数据组装生成新法律实体数据
     * {@link #createLawEntity(LawEntityDto)}
     *
     * @param addLawEntityParam 新增法律实体Dto
     * @param lawEntityDyo      法律实体数据包
     */
    @ExcludeFromJacocoGeneratedReport
    private static DynamicObject genLawEntityDyoByDto(LawEntityDto addLawEntityParam, DynamicObject lawEntityDyo) {
        // 生成主数据
        lawEntityDyo.set("number", addLawEntityParam.getNumber());   // 编码
        // Number is set only here, at creation time.
        lawEntityDyo.set("name", addLawEntityParam.getName());   // 名称
        lawEntityDyo.set("entitytype", addLawEntityParam.getEntityType()); // 实体类型
        lawEntityDyo.set("propctl", addLawEntityParam.getPropCtl()); // 属性控制
        // A new legal entity always starts with operating status "1"; only a change can set "2".
        lawEntityDyo.set("oprsts", "1"); // 经营状态
        lawEntityDyo.set("description", addLawEntityParam.getDescription()); // 描述

        // For type "3" the sync flag and organisation information are not written.
        // checkSignCompInfo has already rejected a sync request for that type.
        if (!StringUtils.equals("3", addLawEntityParam.getEntityType())) { //如果实体类型是外部服务机构，则只处理实体类型，和实体描述
            lawEntityDyo.set("syncaddsigncomp", addLawEntityParam.isSyncAddSignCompany());
            writeLawOrgInfo(addLawEntityParam, lawEntityDyo);
        }
        return lawEntityDyo;
    }


    /**
     * 校验法律实体Dto
     * {@link #changeLawEntity(LawEntityChangeDto)}
     *
     * @param param 变更法律实体Dto
     */
    @ExcludeFromJacocoGeneratedReport
    private static void checkChangeParam(LawEntityChangeDto param) {
        // A null or zero id skips the lookup and falls through to the primary key error.
        Long lawEntityId = param.getLawEntityId();
        boolean errorLawEntity = true;
        if (lawEntityId != null && lawEntityId != 0) {
            HRBaseServiceHelper lawEntityService = new HRBaseServiceHelper(HBSS_LAWENTITY);
            // Only operating status is read. A missing record raises the primary key error, while
            // status "2" raises the cancelled error first.
            DynamicObject lawEntity = lawEntityService.queryOriginalOne("oprsts", new QFilter[]{new QFilter("id", QCP.equals, lawEntityId)});
            errorLawEntity = lawEntity == null;
            if (null != lawEntity) {
                String oprsts = lawEntity.getString("oprsts");
                if ("2".equals(oprsts)) {
                    // 经营状态为注销
                    throw new KDBizException(BosErrorCode.paramError,
                        ResManager.loadKDString("经营状态为已注销无法变更。", "LawEntityServiceHelper_23", "hrmp-hbss-business"));
                }
            }
        }
        if (errorLawEntity) {
            throw new KDBizException(BosErrorCode.paramError,
                ResManager.loadKDString("法律实体主键错误。", "LawEntityServiceHelper_15", "hrmp-hbss-business"));
        }
        // The change description is checked only after the id has been accepted.
        String changeDesc = param.getChangeDesc();
        if (HRStringUtils.isEmpty(changeDesc)) {
            throw new KDBizException(BosErrorCode.paramError,
                ResManager.loadKDString("请填写“变更说明”。", "LawEntityServiceHelper_16", "hrmp-hbss-business"));
        }
    }

    /**
     * 校验法律实体Dto
     * {@link #createLawEntity(LawEntityDto)}
     *
     * @param param 新增法律实体Dto
     */
    @ExcludeFromJacocoGeneratedReport
    private static void checkCreateLawEntityParam(LawEntityDto param) {
        // The allowed values come from the hbss_lawentity metadata, so new combo items are
        // accepted without changes here.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(HBSS_LAWENTITY);
        ComboProp entityTypeProp = (ComboProp)dataEntityType.getProperty("entitytype");
        // The code treats an empty lookup result as an unknown entity type and rejects it.
        String itemByName = entityTypeProp.getItemByName(param.getEntityType());
        if (HRStringUtils.isEmpty(itemByName)) {
            throw new KDBizException(BosErrorCode.paramError,
                ResManager.loadKDString("实体类型参数错误。", "LawEntityServiceHelper_8", "hrmp-hbss-business"));
        }
        // 校验属性控制
        String propCtls = param.getPropCtl();
        // Property control is optional. A value such as "x,y" is split on commas, and every part
        // must resolve to an item of the multi-select combo.
        if (HRStringUtils.isNotEmpty(propCtls)){
            MulComboProp propCtrlProp = (MulComboProp)dataEntityType.getProperty("propctl");
            String[] split = propCtls.split(",");
            for (String proCtrl : split) {
                String propItem = propCtrlProp.getItemByName(proCtrl);
                if (HRStringUtils.isEmpty(propItem)) {
                    throw new KDBizException(BosErrorCode.paramError,
                        ResManager.loadKDString("属性控制参数错误。", "LawEntityServiceHelper_9", "hrmp-hbss-business"));
                }
            }
        }
    }

    /**
     * 校验新增法律实体Dto中的关联法人及聘用单位信息
     * {@link #createLawEntity(LawEntityDto)}
     * {@link #changeLawEntity(LawEntityChangeDto)}
     *
     * @param param 新增法律实体Dto
     */
    @ExcludeFromJacocoGeneratedReport
    private static void checkSignCompInfo(LawEntityDto param) {
        // Reads the parameter once per call; the result drives both the mandatory check and the
        // later field checks.
        boolean syncAddSignComp = param.isSyncAddSignCompany();
        String entityType = param.getEntityType();
        boolean assocorg = queryAssocOrg();
        boolean needCheck = false;
        // 外部服务机构
        if (StringUtils.equals("3", entityType)) {
            // For type "3" a sync request is rejected; without one, needCheck stays false and no
            // further checks run.
            if (syncAddSignComp) {
                throw new KDBizException(BosErrorCode.paramError,
                    ResManager.loadKDString("外部服务机构不能同步新增聘用单位。", "LawEntityServiceHelper_22", "hrmp-hbss-business"));
            }
        } else {
            needCheck = true;
        }
        if (needCheck) {
            // The organisation is loaded only for a non-null, non-zero id and only with the three
            // fields checked below.
            DynamicObject adminOrg = null;
            Long adminOrgPk = param.getAdminOrg();
            if(adminOrgPk != null && adminOrgPk != 0){
                HRBaseServiceHelper bosOrgService = new HRBaseServiceHelper("bos_org");
                adminOrg = bosOrgService.queryOriginalOne("uniformsocialcreditcode,ffirmname,frepresentative", adminOrgPk);
            }

            // 关联法人必录，关联法人为空
            if (assocorg && adminOrg == null) {
                // Rejects a mandatory associated legal person whose id is missing, zero or not
                // found.
                throw new KDBizException(BosErrorCode.paramError,
                    ResManager.loadKDString("关联法人参数错误。", "LawEntityServiceHelper_10", "hrmp-hbss-business"));
            }
            // 关联法人必填关闭或者开启聘用单位同步才需要校验单位信息
            if (!assocorg || syncAddSignComp) {
                // With the parameter on and no sync, an existing organisation is enough. With the
                // parameter on and sync, its three fields must be filled. With the parameter off,
                // the organisation's fields are checked if it exists, otherwise the DTO's fields.
                if (adminOrg != null) {
                    if (HRStringUtils.isEmpty(adminOrg.getString("uniformsocialcreditcode"))) {
                        throw new KDBizException(BosErrorCode.paramError,
                            ResManager.loadKDString("关联法人“统一社会信用代码”为空。", "LawEntityServiceHelper_19", "hrmp-hbss-business"));
                    }
                    if (HRStringUtils.isEmpty(adminOrg.getString("ffirmname"))) {
                        throw new KDBizException(BosErrorCode.paramError,
                            ResManager.loadKDString("关联法人“公司名称”为空。", "LawEntityServiceHelper_20", "hrmp-hbss-business"));
                    }
                    if (HRStringUtils.isEmpty(adminOrg.getString("frepresentative"))) {
                        throw new KDBizException(BosErrorCode.paramError,
                            ResManager.loadKDString("关联法人“法定代表人”为空", "LawEntityServiceHelper_21", "hrmp-hbss-business"));
                    }
                } else {
                    // Without an organisation, the credit code, company name and representative
                    // must come from the DTO, checked in that order.
                    if (HRStringUtils.isEmpty(param.getUSCID())) {
                        throw new KDBizException(BosErrorCode.paramError,
                            ResManager.loadKDString("请填写“统一社会信用代码”。", "LawEntityServiceHelper_11", "hrmp-hbss-business"));
                    }
                    if (HRStringUtils.isEmpty(param.getCompanyName())) {
                        throw new KDBizException(BosErrorCode.paramError,
                            ResManager.loadKDString("请填写“公司名称”。", "LawEntityServiceHelper_12", "hrmp-hbss-business"));
                    }
                    if (HRStringUtils.isEmpty(param.getLegalRepresentative())) {
                        throw new KDBizException(BosErrorCode.paramError,
                            ResManager.loadKDString("请填写“法定代表人”。", "LawEntityServiceHelper_13", "hrmp-hbss-business"));
                    }
                }
            }
        }
    }

    /**
     * <p>
     * 对单据进行新增或修改，对法律实体进行修改或插入，对关联关系表进行修改或插入
     *
     * @param entityName   实体编码
     * @param opKey        操作标识
     * @param dataEntities 单据数据
     */
    public static void relLawEntity(String entityName, String opKey, DynamicObject[] dataEntities) {
        // Both arguments are checked before any helper is created or any data is read.
        chkCommonParam(entityName, dataEntities);

        HRBaseServiceHelper lawHelper = new HRBaseServiceHelper(HBSS_LAWENTITY);
        HRBaseServiceHelper lawUseHelper = new HRBaseServiceHelper(HBSS_LAWENTITYUSE);
        // Delete and unaudit both remove the usage rows; save reconciles the stored link with the
        // new one; audit adds one; any other key does nothing.
        if ("delete".equals(opKey) || "unaudit".equals(opKey)) {
            // Ids are collected so deleteRelLawEntity can use one IN filter for all records.
            Long[] opItemsIds = buildOpItemsIds(dataEntities);
            deleteRelLawEntity(lawHelper, lawUseHelper, entityName, opItemsIds);
        } else if ("save".equals(opKey)) {
            for (int i = 0; i < dataEntities.length; i++) {
                updateRelLawEntity(lawHelper, lawUseHelper, entityName, dataEntities[i]);
            }
        } else if ("audit".equals(opKey)) {
            for (int i = 0; i < dataEntities.length; i++) {
                addRelLawEntity(lawHelper, lawUseHelper, entityName, dataEntities[i]);
            }
        }
    }

    /**
     * 原本没有关联法律实体或法律实体（更新或新增）
     * {@link #relLawEntity(String, String, DynamicObject[])}
     *
     * @param lawHelper    法律实体辅助类
     * @param lawUseHelper 关联实体辅助类
     * @param entityName   实体编码
     * @param dataEntity   在职未提交单据
     */
    private static void addRelLawEntity(HRBaseServiceHelper lawHelper, HRBaseServiceHelper lawUseHelper,
                                        String entityName, DynamicObject dataEntity) {
        // Records without a legal entity, or with id 0, are skipped without writing anything.
        DynamicObject newLawEntity = (DynamicObject) dataEntity.get(LAWENTITY);
        if (Objects.isNull(newLawEntity)) {
            return;
        }
        Long lawId = (Long) newLawEntity.getPkValue();
        if (Objects.isNull(lawId) || lawId == 0) {
            return;
        }
        // 标识是否存在新法律实体
        boolean existsLawRecord = lawHelper.isExists(buildFilters(lawId, entityName, REL_STATUS_1));
        if (!existsLawRecord) {
            lawHelper.saveOne(buildLawByRelStatus(lawHelper, lawId, entityName, REL_STATUS_1));
        }
        // Each call saves a new usage row for this record; no existing row for the same record is
        // looked up first.
        lawUseHelper.saveOne(buildNewLawUse(lawUseHelper, entityName, (Long) dataEntity.getPkValue(), lawId));
    }

    /**
     * 保存（新增或修改）关联法律实体数据
     * {@link #relLawEntity(String, String, DynamicObject[])}
     *
     * @param lawHelper     法律实体辅助类
     * @param lawUseHelper  关联实体辅助类
     * @param entityName   实体编码
     * @param dataEntity    在职未提交单据
     */
    private static void updateRelLawEntity(HRBaseServiceHelper lawHelper, HRBaseServiceHelper lawUseHelper, String entityName, DynamicObject dataEntity) {
        // The new id comes from the record in memory and the old one from its stored row, both 0
        // when absent. The stored row still holds the old value only if it has not yet been
        // overwritten.
        Long newLawId = buildNewLawId(dataEntity);
        Long oldLawId = buildOldLawId(entityName, (Long) dataEntity.getPkValue());
        // 若新关联法律实体与原关联法律实体相同，无需任何操作，直接返回
        if (newLawId.equals(oldLawId)) {
            return;
        }
        // 获取新旧法律实体ID判断是添加、取消、还是替换关联法律实体
        int relLawFlag = buildRelLawFlag(newLawId, oldLawId);
        // 校验新旧法律实体ID是否满足relLawFlag对应的条件
        chkUpdRelParam(relLawFlag, newLawId, oldLawId);
        Long opItemId = (Long) dataEntity.getPkValue();
        // When adding, the new legal entity's flag is saved as true unconditionally, and then a
        // usage row is added.
        if (relLawFlag == REL_FLAG_0) {
            // 将新法律实体置为已关联
            lawHelper.saveOne(buildLawByRelStatus(lawHelper, newLawId, entityName, REL_STATUS_1));
            // 添加关联LawUse
            lawUseHelper.saveOne(buildNewLawUse(lawUseHelper, entityName, opItemId, newLawId));
        } else if (relLawFlag == REL_FLAG_1) {
            // 删除该关联LawUse
            lawUseHelper.deleteByFilter(new QFilter[]{
                new QFilter("number", QCP.equals, entityName), new QFilter(OPITEMID, QCP.equals, opItemId)});
            // 判断关联表中是否还存在 原法律实体被关联
            boolean exists = lawUseHelper.isExists(new QFilter[]{
                new QFilter("number", QCP.equals, entityName), new QFilter(RELLAWENTITYID, QCP.equals, oldLawId)});
            // 若不存在，则法律实体表中该法律实体无被关联
            if (!exists) {
                // The old legal entity is flagged as unused only when no other record of the same
                // code still refers to it.
                lawHelper.saveOne(buildLawByRelStatus(lawHelper, oldLawId, entityName, REL_STATUS_0));
            }

        } else if (relLawFlag == REL_FLAG_2) {
            // 原关联法律实体替换为 新关联法律实体，更新OPITEMID对应的数据
            DynamicObject lawEntityUse = lawUseHelper.queryOne(
                    RELLAWENTITYID, new QFilter[]{new QFilter("number", QCP.equals, entityName), new QFilter(OPITEMID, QCP.equals, opItemId)});
            // The existing usage row is pointed at the new legal entity; when no row is found,
            // none is created.
            if (!Objects.isNull(lawEntityUse)) {
                lawEntityUse.set(RELLAWENTITYID, newLawId);
                lawUseHelper.saveOne(lawEntityUse);
            }
            // 查询原法律实体在关联表是否存在
            boolean existsLawUseRecord = lawUseHelper.isExists(new QFilter[]{
                new QFilter(RELLAWENTITYID, QCP.equals, oldLawId), new QFilter("number", QCP.equals, entityName)});
            // The old legal entity loses its flag only if no usage row of this code still refers
            // to it after the update.
            if (!existsLawUseRecord) {
                lawHelper.saveOne(buildLawByRelStatus(lawHelper, oldLawId, entityName, REL_STATUS_0));
            }
            // 若新法律实体尚未标记为已关联，则将其置为已关联
            boolean existsLawRecord = lawHelper.isExists(buildFilters(newLawId, entityName, REL_STATUS_1));
            // Saves the new legal entity's flag only if it is not already true.
            if (!existsLawRecord) {
                lawHelper.saveOne(buildLawByRelStatus(lawHelper, newLawId, entityName, REL_STATUS_1));
            }
        }
    }

    /**
     * 删除【关联表】中一系列 关联法律实体记录，针对删除操作的处理，针对单据取消审核操作的处理
     * {@link #relLawEntity(String, String, DynamicObject[])}
     *
     * @param lawHelper    法律实体辅助类
     * @param lawUseHelper 关联实体辅助类
     * @param entityName   实体编码
     * @param opItemsIds   在职未提交单据数组ID
     */
    private static void deleteRelLawEntity(HRBaseServiceHelper lawHelper, HRBaseServiceHelper lawUseHelper,
                                           String entityName, Long[] opItemsIds) {
        // 法律实体ID集合
        DynamicObject[] lawIds = lawUseHelper.query(RELLAWENTITYID,
            new QFilter[]{new QFilter("number", QCP.equals, entityName), new QFilter(OPITEMID, QCP.in, opItemsIds)});
        // 在关联表中删除该单据对应的所有关联记录
        lawUseHelper.deleteByFilter(new QFilter[]{
            new QFilter("number", QCP.equals, entityName), new QFilter(OPITEMID, QCP.in, opItemsIds)});
        // 遍历法律实体ID列表，若不存在关联记录，则将法律实体表中是否关联法律实体置为 false-无关联
        for (int i = 0; i < lawIds.length; i++) {
            // One legal entity may appear in several rows; after the first pass clears its flag,
            // the flag check makes later repeats skip. The ids were read before the delete because
            // the rows are gone afterwards.
            Long lawId = (Long) lawIds[i].get(RELLAWENTITYID);
            boolean existsLawUseRecord = lawUseHelper.isExists(new QFilter[]{
                new QFilter("number", QCP.equals, entityName), new QFilter(RELLAWENTITYID, QCP.equals, lawId)});
            if (existsLawUseRecord) {
                continue;
            }
            // Only a legal entity whose flag is still true is rewritten, so no redundant save
            // happens.
            boolean existsLawRecord = lawHelper.isExists(buildFilters(lawId, entityName, REL_STATUS_1));
            if (!existsLawRecord) {
                continue;
            }
            DynamicObject lawEntity = buildLawByRelStatus(lawHelper, lawId, entityName, REL_STATUS_0);
            lawHelper.saveOne(lawEntity);
        }
    }

    /**
     * DynamicObject[] -> Long[]
     * {@link #relLawEntity(String, String, DynamicObject[])}
     *
     * @param dataEntities 在职/未提交单据
     * @return Long[] OPITEMS_ID_ARR
     */
    private static Long[] buildOpItemsIds(DynamicObject[] dataEntities) {
        // The output keeps the input order and assumes every primary key is a Long.
        Long[] opItemIds = new Long[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            opItemIds[i] = (Long) dataEntities[i].getPkValue();
        }
        return opItemIds;
    }

    /**
     * 获取新关联法律实体ID
     * {@link #updateRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     *
     * @param dataEntity 在职未提交单据
     * @return NEW_LAW_ID
     */
    private static Long buildNewLawId(DynamicObject dataEntity) {
        // Returns 0L rather than null when no legal entity is referenced, so updateRelLawEntity
        // can call equals on the result.
        DynamicObject newLawEntity = (DynamicObject) dataEntity.get(LAWENTITY);
        if (!Objects.isNull(newLawEntity)) {
            return (Long) newLawEntity.getPkValue();
        }
        return 0L;
    }

    /**
     * 获取修改前的法律实体ID
     * {@link #updateRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     *
     * @param currEntityName 当前实体编码
     * @param currOpItemId   当前单据ID
     * @return OLD_LAW_ID
     */
    private static Long buildOldLawId(String currEntityName, Long currOpItemId) {
        // 当前表
        HRBaseServiceHelper currEntityHelper = new HRBaseServiceHelper(currEntityName);
        // A null or zero record id, such as an unsaved record, skips the lookup and yields 0L.
        if (!Objects.isNull(currOpItemId) && currOpItemId != 0) {
            // 在职/未提交操作的表
            DynamicObject currEntity = currEntityHelper.queryOne(LAWENTITY, currOpItemId);
            if (!Objects.isNull(currEntity)) {
                DynamicObject oldLawEntity = (DynamicObject) currEntity.get(LAWENTITY);
                if (!Objects.isNull(oldLawEntity)) {
                    return (Long) oldLawEntity.getPkValue();
                }

            }
        }
        return 0L;
    }

    /**
     * 创建新LawUse记录
     * {@link #addRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     * {@link #updateRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     *
     * @param lawUseHelper 关联实体辅助类
     * @param entityName   实体类名
     * @param opItemId     当前在职/未提交操作业务表记录的ID
     * @param newLawId     新关联法律实体ID
     * @return LawUse
     */
    private static DynamicObject buildNewLawUse(HRBaseServiceHelper lawUseHelper, String entityName, Long opItemId, Long newLawId) {
        // 添加关联LawUse
        DynamicObject lawEntityUse = lawUseHelper.generateEmptyDynamicObject();
        // The id is generated from the usage entity's own name, and number stores the entity code
        // that all the usage filters match on.
        lawEntityUse.set("id", ORM.create().genLongId(lawUseHelper.getEntityName()));
        lawEntityUse.set("number", entityName);
        lawEntityUse.set(OPITEMID, opItemId);
        lawEntityUse.set(RELLAWENTITYID, newLawId);
        return lawEntityUse;
    }

    /**
     * [0,1,2]
     * {@link #updateRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     *
     * @param newLawId 新法律实体ID
     * @param oldLawId 原法律实体ID
     * @return REL_FLAG
     */
    private static int buildRelLawFlag(Long newLawId, Long oldLawId) {
        // Non-zero new id with non-zero old id means replace, new only means add, old only means
        // remove, and both zero fall back to add.
        if (!Objects.isNull(newLawId) && newLawId != 0L) {
            if (!Objects.isNull(oldLawId) && oldLawId != 0L) {
                return REL_FLAG_2;
            }
            return REL_FLAG_0;
        }
        if (!Objects.isNull(oldLawId) && oldLawId != 0L) {
            return REL_FLAG_1;
        }
        return REL_FLAG_0;
    }

    /**
     * 校验最基本的两个参数
     * {@link #relLawEntity(String, String, DynamicObject[])}
     *
     * @param entityName   实体编码
     * @param dataEntities 在职/未提交单据
     */
    private static void chkCommonParam(String entityName, DynamicObject[] dataEntities) {
        // An empty entity code or an empty or null record array stops processing before anything
        // is read.
        if (HRStringUtils.isEmpty(entityName)) {
            throw new KDBizException(ResManager.loadKDString("请填写实体编码。", "LawEntityServiceHelper_1", "hrmp-hbss-business"));
        }
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            throw new KDBizException(ResManager.loadKDString("操作记录不能为空", "LawEntityServiceHelper_2", "hrmp-hbss-business"));
        }
    }

    /**
     * 校验新法律实体ID、原法律实体ID正确性
     * {@link #updateRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     *
     * @param relLawFlag 修改关联法律实体操作标志
     * @param newLawId   新法律实体ID
     * @param oldLawId   原法律实体ID
     */
    private static void chkUpdRelParam(int relLawFlag, Long newLawId, Long oldLawId) {
        // Each flag requires the ids that its action uses to be non-null and non-zero; an add
        // needs the new id, a removal the old one, and a replacement both.
        if (relLawFlag == REL_FLAG_0) {
            if (Objects.isNull(newLawId) || newLawId == 0L) {
                throw new KDBizException(ResManager.loadKDString("添加关联法律实体时，新关联法律实体ID不能为空或0L", "LawEntityServiceHelper_3", "hrmp-hbss-business"));
            }
        } else if (relLawFlag == REL_FLAG_1) {
            if (Objects.isNull(oldLawId) || oldLawId == 0L) {
                throw new KDBizException(ResManager.loadKDString("取消关联法律实体时，原关联法律实体ID不能为空或0L", "LawEntityServiceHelper_4", "hrmp-hbss-business"));
            }
        } else if (relLawFlag == REL_FLAG_2) {
            if (Objects.isNull(newLawId) || newLawId == 0L
                    ||
                    Objects.isNull(oldLawId) || oldLawId == 0L
            ) {
                throw new KDBizException(ResManager.loadKDString("修改关联法律实体时，新关联法律实体ID和原关联法律实体ID都不能为空或0L", "LawEntityServiceHelper_5", "hrmp-hbss-business"));
            }
        }
    }

    /**
     * 构建法律实体主数据包
     * {@link #deleteRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, Long[])}
     * {@link #updateRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     *
     * @param helper      法律实体辅助类
     * @param pkId        ID
     * @param entityName  实体名称
     * @param relStatus   关联法律实体状态标识
     * @return 法律实体数据包
     */
    private static DynamicObject buildLawByRelStatus(HRBaseServiceHelper helper, Long pkId, String entityName, boolean relStatus) {
        // Loads the full legal entity and sets only the flag field for the given code. An
        // unrecognised code returns the record unchanged, so a later saveOne writes it back as it
        // was.
        DynamicObject law = helper.queryOne(pkId);
        if (entityName.equals(HBSS_ENTERPRISE)) {
            // 企业信息
            law.set(ENTERPRISE, relStatus);
        } else if (entityName.equals(HBSS_SIGNCOMPANY)) {
            // 聘用单位
            law.set(SIGNCOMPANY, relStatus);
        } else if (entityName.equals(HBSS_TAXUNIT)) {
            // 报税主体
            law.set(TAXUNIT, relStatus);
        } else if (entityName.equals(SITBS_WELFAREPAYER)) {
            // 福利缴纳组织
            law.set(WELFAREPAYER, relStatus);
        } else if (entityName.equals(HSBS_PAYSUBJECT)) {
            // 薪酬发放单位
            law.set(PAYSUBJECT, relStatus);
        }
        return law;
    }

    /**
     * 构建法律实体Filter
     * {@link #updateRelLawEntity(HRBaseServiceHelper, HRBaseServiceHelper, String, DynamicObject)}
     *
     * @param pkId       ID
     * @param entityName 实体名称
     * @param relStatus  关联法律实体状态标识
     * @return QFilter[]
     */
    private static QFilter[] buildFilters(Long pkId, String entityName, boolean relStatus) {
        // Each filter matches the legal entity id together with the flag field for the given code;
        // an unrecognised code returns an empty array.
        if (entityName.equals(HBSS_ENTERPRISE)) {
            return new QFilter[]{new QFilter("id", QCP.equals, pkId), new QFilter(ENTERPRISE, QCP.equals, relStatus)};
        } else if (entityName.equals(HBSS_SIGNCOMPANY)) {
            return new QFilter[]{new QFilter("id", QCP.equals, pkId), new QFilter(SIGNCOMPANY, QCP.equals, relStatus)};
        } else if (entityName.equals(HBSS_TAXUNIT)) {
            return new QFilter[]{new QFilter("id", QCP.equals, pkId), new QFilter(TAXUNIT, QCP.equals, relStatus)};
        } else if (entityName.equals(SITBS_WELFAREPAYER)) {
            return new QFilter[]{new QFilter("id", QCP.equals, pkId), new QFilter(WELFAREPAYER, QCP.equals, relStatus)};
        } else if (entityName.equals(HSBS_PAYSUBJECT)) {
            return new QFilter[]{new QFilter("id", QCP.equals, pkId), new QFilter(PAYSUBJECT, QCP.equals, relStatus)};
        } else {
            return new QFilter[]{};
        }
    }
}
