/*
 * Tests creating and changing law entities against two orgs seeded once: a root org used as the
 * context org, and an admin org under it that carries the company details. Before each test the
 * context org is reset to the root and the assocorg app parameter is cleared, because some tests
 * change both. The dto, create and change helpers build the requests so each test states only what
 * differs, and results are read back from the store. Each test uses its own law entity number, so
 * lookups by number and by lawentity find a single row.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.basedata.LawEntityChangeDto;
import kd.hr.hbp.common.model.basedata.LawEntityDto;

class LawEntityServiceHelperTest {
    private static final HRBaseServiceHelper LAW_ENTITIES = new HRBaseServiceHelper("hbss_lawentity");
    private static final HRBaseServiceHelper SIGN_COMPANIES = new HRBaseServiceHelper("hbss_signcompany");
    /**
     * Set once in seedOrgs. rootOrgId is used as the context org and expected create/use org;
     * adminOrgId is the admin org of every request.
     */
    private static long rootOrgId;
    private static long adminOrgId;

    @BeforeAll
    static void seedOrgs() {
        HRBaseServiceHelper orgs = new HRBaseServiceHelper("bos_org");
        DynamicObject root = orgs.generateEmptyDynamicObject();
        root.set("name", "Root");
        orgs.saveOne(root);
        rootOrgId = (Long) root.getPkValue();
        DynamicObject admin = orgs.generateEmptyDynamicObject();
        admin.set("parent", root);
        // These values are what createLawEntity is expected to copy: the credit code and firm name
        // onto the law entity, the phone onto the sign company as its contact number, and the
        // address onto the law entity.
        admin.set("uniformsocialcreditcode", "USC1");
        admin.set("ffirmname", "Acme Firm");
        admin.set("frepresentative", "Li");
        admin.set("phone", "555");
        admin.set("faddress", "1 Road");
        orgs.saveOne(admin);
        adminOrgId = (Long) admin.getPkValue();
    }

    @BeforeEach
    void resetContext() {
        RequestContext.get().setOrgId(rootOrgId);
        // Saving null for assocorg makes queryAssocOrg return true again, so every test starts
        // with an associated legal person required.
        SystemParamServiceHelper.saveAppParameter(new AppParam("XYRL3+A8Z+Z", rootOrgId), "assocorg", null);
    }

    /**
     * Generic so the same filler serves both LawEntityDto and LawEntityChangeDto. Name, propctl 1
     * and the seeded admin org are fixed; the number, entity type and sync flag come from the
     * caller.
     */
    private static <T extends LawEntityDto> T dto(T dto, String number, String entityType, boolean sync) {
        dto.setNumber(number);
        dto.setName("Acme");
        dto.setEntityType(entityType);
        dto.setPropCtl("1");
        dto.setAdminOrg(adminOrgId);
        dto.setSyncAddSignCompany(sync);
        return dto;
    }

    private static DynamicObject lawEntity(String number) {
        return LAW_ENTITIES.queryOne("", new QFilter[]{new QFilter("number", "=", number)});
    }

    private static DynamicObject signCompanyOf(DynamicObject lawEntity) {
        DynamicObject[] rows = SIGN_COMPANIES.query("", new QFilter[]{new QFilter("lawentity", "=", lawEntity.getPkValue())});
        // Asserts that exactly one sign company points at the law entity, so a sync that added
        // none or a duplicate fails here.
        assertEquals(1, rows.length);
        return rows[0];
    }

    private static DynamicObject create(String number, boolean sync) {
        LawEntityServiceHelper.createLawEntity(dto(new LawEntityDto(), number, "1", sync));
        return lawEntity(number);
    }

    private static DynamicObject change(DynamicObject lawEntity, Consumer<LawEntityChangeDto> edit) {
        // Starts from the stored row's entity type, name, propctl and sync flag, so an edit that
        // touches nothing resubmits the entity unchanged. The sync flag is compared by reference
        // with Boolean.TRUE, so a null or false stored value gives false.
        LawEntityChangeDto change = dto(new LawEntityChangeDto(), null, lawEntity.getString("entitytype"), lawEntity.get("syncaddsigncomp") == Boolean.TRUE);
        change.setLawEntityId((Long) lawEntity.getPkValue());
        change.setName(lawEntity.getString("name"));
        change.setPropCtl(lawEntity.getString("propctl"));
        change.setChangeDesc("change");
        edit.accept(change);
        LawEntityServiceHelper.changeLawEntity(change);
        // Reads the row back by key so callers see the stored result of the change.
        return LAW_ENTITIES.queryOne(lawEntity.getPkValue());
    }

    @Test
    void queryAssocOrgIsTrueUntilTheParameterIsSetAndZeroOrgReadsTheRootOrg() {
        assertTrue(LawEntityServiceHelper.queryAssocOrg());
        SystemParamServiceHelper.saveAppParameter(new AppParam("XYRL3+A8Z+Z", rootOrgId), "assocorg", false);
        assertFalse(LawEntityServiceHelper.queryAssocOrg());
        // With org id 0 the result still reads false, matching the false just saved for the root
        // org.
        RequestContext.get().setOrgId(0L);
        assertFalse(LawEntityServiceHelper.queryAssocOrg());
    }

    @Test
    void createLawEntityStoresItAndItsSignCompany() {
        DynamicObject law = create("LE01", true);

        assertEquals("Acme", law.getString("name"));
        // Creation fixes status C, enable 1, oprsts 1 and ctrlstrategy 5, and uses the context
        // org, here the root, as both create and use org.
        assertEquals("C", law.getString("status"));
        assertEquals("1", law.getString("enable"));
        assertEquals("1", law.getString("oprsts"));
        assertEquals("5", law.getString("ctrlstrategy"));
        assertEquals(rootOrgId, law.getLong("createorg.id"));
        assertEquals(rootOrgId, law.getLong("useorg.id"));
        assertEquals("USC1", law.getString("uniformsocialcreditcode"));
        assertEquals("Acme Firm", law.getString("firmname"));
        assertEquals("1 Road", law.getString("address"));
        // The sign company takes the law entity's number and name, the admin org's credit code and
        // phone, and the law entity's own id as reorg.
        DynamicObject signCompany = signCompanyOf(law);
        assertEquals("LE01", signCompany.getString("number"));
        assertEquals("Acme", signCompany.getString("name"));
        assertEquals("USC1", signCompany.getString("unifiedcode"));
        assertEquals("555", signCompany.getString("contactnumber"));
        assertEquals(law.getPkValue(), signCompany.getLong("reorg.id"));
        assertEquals("C", signCompany.getString("status"));
    }

    @Test
    void createLawEntityRefusesBadInputAndStoresNothing() {
        // Each row holds the entity type, the propctl, whether an admin org is given, whether
        // assocorg is switched off, and the expected message. In order the cases are: entity type
        // 9, a propctl with a non-numeric part, no admin org while one is required, no admin org
        // with the requirement off (so the credit code is asked for), and entity type 3 with sync
        // on.
        String[][] cases = {
                {"9", "1", "admin", "", "实体类型参数错误。"},
                {"1", "1,x", "admin", "", "属性控制参数错误。"},
                {"1", "1", "none", "", "关联法人参数错误。"},
                {"1", "1", "none", "off", "请填写“统一社会信用代码”。"},
                {"3", "1", "admin", "", "外部服务机构不能同步新增聘用单位。"},
        };
        // Counts rows first, so the final check proves that none of the refused requests left a
        // row behind.
        int before = LAW_ENTITIES.query("", new QFilter[0]).length;
        for (String[] c : cases) {
            LawEntityDto dto = dto(new LawEntityDto(), "BAD", c[0], true);
            dto.setPropCtl(c[1]);
            dto.setAdminOrg("admin".equals(c[2]) ? adminOrgId : null);
            // Each case sets assocorg itself, because all cases run inside one test and the
            // BeforeEach reset happens only once.
            SystemParamServiceHelper.saveAppParameter(new AppParam("XYRL3+A8Z+Z", rootOrgId), "assocorg", "off".equals(c[3]) ? false : null);
            assertEquals(c[4], assertThrows(KDBizException.class, () -> LawEntityServiceHelper.createLawEntity(dto)).getMessage());
        }
        // An empty name with sync off gets past the checks above and fails in the save itself. The
        // message is the create-failure prefix followed by text that mentions the name field.
        LawEntityDto unnamed = dto(new LawEntityDto(), "BAD", "1", false);
        unnamed.setName("");
        assertTrue(assertThrows(KDBizException.class, () -> LawEntityServiceHelper.createLawEntity(unnamed))
                .getMessage().matches("新增法律实体失败：.*name.*"));
        assertEquals(before, LAW_ENTITIES.query("", new QFilter[0]).length);
    }

    @Test
    void changeLawEntityUpdatesItAndEditsItsSignCompany() {
        DynamicObject law = change(create("LE02", true), c -> {
            c.setName("Acme Ltd");
            c.setPropCtl("2,3");
            c.setChangeDesc("renamed");
        });

        assertEquals("Acme Ltd", law.getString("name"));
        assertEquals("2,3", law.getString("propctl"));
        assertEquals("renamed", law.getString("desc"));
        // type is stored as a comma-wrapped list of change codes, like ,1,5, here.
        assertEquals(",1,5,", law.getString("type"));
        assertEquals("C", law.getString("status"));
        DynamicObject signCompany = signCompanyOf(law);
        assertEquals("Acme Ltd", signCompany.getString("name"));
        // The sign company records change type 2 and a fixed Chinese change reason.
        assertEquals("2", signCompany.getString("changetype"));
        assertEquals("法律实体变更", signCompany.getString("changereason"));
    }

    @Test
    void aFailedSignCompanyEditLeavesTheChangeRecordInStatusC() {
        DynamicObject law = create("LE06", true);
        // The name is blanked only in memory, and syncAddSignCompany is called directly so that
        // only the sign company edit runs. Its failure message carries the sync-change prefix and
        // mentions the name field, and the stored sign company keeps status C.
        law.set("name", "");
        assertTrue(assertThrows(KDBizException.class, () -> LawEntityServiceHelper.syncAddSignCompany(law))
                .getMessage().matches("同步变更聘用单位失败：.*name.*"));
        assertEquals("C", signCompanyOf(law).getString("status"));
    }

    @Test
    void cancellationCancelsTheSignCompanyAndBlocksLaterChanges() {
        // Cancellation sets oprsts 2 and the change code 3, and marks the sign company with change
        // type 1 and ischangecon true.
        DynamicObject law = change(create("LE03", true), c -> c.setCancellation(true));

        assertEquals("2", law.getString("oprsts"));
        assertEquals(",3,", law.getString("type"));
        DynamicObject signCompany = signCompanyOf(law);
        assertEquals("1", signCompany.getString("changetype"));
        assertEquals(true, signCompany.get("ischangecon"));
        // Even an edit that changes nothing is refused once the operating status is cancelled.
        assertEquals("经营状态为已注销无法变更。",
                assertThrows(KDBizException.class, () -> change(law, c -> { })).getMessage());
    }

    @Test
    void changeLawEntityRefusesAnUnknownIdOrAnEmptyDescription() {
        // Sync is off, so no sign company is involved. An id of -1 matches no row, and an empty
        // change description is refused, each with its own message.
        DynamicObject law = create("LE04", false);
        assertEquals("法律实体主键错误。",
                assertThrows(KDBizException.class, () -> change(law, c -> c.setLawEntityId(-1L))).getMessage());
        assertEquals("请填写“变更说明”。",
                assertThrows(KDBizException.class, () -> change(law, c -> c.setChangeDesc(""))).getMessage());
    }

    @Test
    void changeTypeCodesFollowTheCheckOrder() {
        // The codes depend on what differs from the stored row. Entity type 1 to 2 gives ,4,; then
        // 2 to 3 gives ,1,4,2,, listed in check order, not numeric order; a change with no
        // differences stores an empty string.
        DynamicObject law = change(create("LE05", false), c -> c.setEntityType("2"));
        assertEquals(",4,", law.getString("type"));
        law = change(law, c -> c.setEntityType("3"));
        assertEquals(",1,4,2,", law.getString("type"));
        assertEquals("", change(law, c -> { }).getString("type"));
    }
}
