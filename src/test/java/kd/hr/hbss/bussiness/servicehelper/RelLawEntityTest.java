/*
 * Tests how relLawEntity keeps use rows and the law entity's per-entity flags in step with records
 * that point at a law entity, through audit, save, unaudit and delete. Each record gets one use
 * row, found by its primary key in opitemid, named after the record's entity and holding the
 * linked law entity id. On the law entity, the flag field named after the entity without its hbss_
 * prefix (enterprise, taxunit, signcompany) says whether any record of that kind uses it.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class RelLawEntityTest {
    private static final HRBaseServiceHelper LAW_ENTITIES = new HRBaseServiceHelper("hbss_lawentity");

    private static DynamicObject stored(String entityName, String field, Object value) {
        // Builds a row with one field and saves it, which gives the row an id that use rows can
        // reference.
        DynamicObject row = new DynamicObject(entityName);
        row.set(field, value);
        new HRBaseServiceHelper(entityName).saveOne(row);
        return row;
    }

    private static DynamicObject[] uses(DynamicObject record) {
        return new HRBaseServiceHelper("hbss_lawentityuse").query("", new QFilter[]{new QFilter("opitemid", "=", record.getPkValue())});
    }

    private static Object flag(DynamicObject law, String field) {
        // Reads the flag from the stored law entity, not from the test's in-memory object.
        return LAW_ENTITIES.queryOne(law.getPkValue()).get(field);
    }

    /** As the calling module's save does: relLawEntity first, then the record is stored. */
    private static void save(DynamicObject record, DynamicObject law) {
        // The new law entity is set and relLawEntity runs before saveOne, while the store still
        // holds the previous link. The test then expects the link and flags to move from the old
        // law entity to the new one.
        record.set("lawentity", law);
        LawEntityServiceHelper.relLawEntity(record.getEntityName(), "save", new DynamicObject[]{record});
        new HRBaseServiceHelper(record.getEntityName()).saveOne(record);
    }

    @Test
    void auditSaveAndDeleteKeepTheUseRowAndFlagsRight() {
        DynamicObject l = stored("hbss_lawentity", "number", "L");
        DynamicObject m = stored("hbss_lawentity", "number", "M");
        DynamicObject e = stored("hbss_enterprise", "lawentity", l);

        LawEntityServiceHelper.relLawEntity("hbss_enterprise", "audit", new DynamicObject[]{e});
        assertEquals(1, uses(e).length);
        assertEquals("hbss_enterprise", uses(e)[0].getString("number"));
        assertEquals(l.getPkValue(), uses(e)[0].get("rellawentityid"));
        assertEquals(true, flag(l, "enterprise"));

        // Moving e from L to M keeps a single use row, now pointing at M, and moves the flag from
        // L to M.
        save(e, m);
        assertEquals(1, uses(e).length);
        assertEquals(m.getPkValue(), uses(e)[0].get("rellawentityid"));
        assertEquals(false, flag(l, "enterprise"));
        assertEquals(true, flag(m, "enterprise"));

        LawEntityServiceHelper.relLawEntity("hbss_enterprise", "delete", new DynamicObject[]{e});
        assertEquals(0, uses(e).length);
        assertEquals(false, flag(m, "enterprise"));
    }

    @Test
    void saveRemovesTheLinkWhenTheLawEntityIsClearedAndAddsItWhenOneIsSet() {
        DynamicObject l = stored("hbss_lawentity", "number", "L");
        DynamicObject e = stored("hbss_taxunit", "lawentity", l);
        LawEntityServiceHelper.relLawEntity("hbss_taxunit", "audit", new DynamicObject[]{e});

        // Saving with no law entity drops both the use row and the flag; saving with one again
        // adds both back.
        save(e, null);
        assertEquals(0, uses(e).length);
        assertEquals(false, flag(l, "taxunit"));

        save(e, l);
        assertEquals(l.getPkValue(), uses(e)[0].get("rellawentityid"));
        assertEquals(true, flag(l, "taxunit"));
    }

    @Test
    void theFlagStaysWhileAnotherRecordStillUsesTheLawEntity() {
        DynamicObject l = stored("hbss_lawentity", "number", "L");
        DynamicObject e = stored("hbss_signcompany", "lawentity", l);
        DynamicObject f = stored("hbss_signcompany", "lawentity", l);
        // Both records use L. Unaudit of e leaves the flag set because f still uses L, and the
        // flag clears only after f is deleted.
        LawEntityServiceHelper.relLawEntity("hbss_signcompany", "audit", new DynamicObject[]{e, f});

        LawEntityServiceHelper.relLawEntity("hbss_signcompany", "unaudit", new DynamicObject[]{e});
        assertEquals(true, flag(l, "signcompany"));
        LawEntityServiceHelper.relLawEntity("hbss_signcompany", "delete", new DynamicObject[]{f});
        assertEquals(false, flag(l, "signcompany"));
    }

    @Test
    void anEmptyEntityNameOrNoRecordsIsRefused() {
        DynamicObject[] records = {new DynamicObject("hbss_enterprise")};
        // An empty entity name and an empty record array are each refused with their own message.
        assertEquals("请填写实体编码。",
                assertThrows(KDBizException.class, () -> LawEntityServiceHelper.relLawEntity("", "audit", records)).getMessage());
        assertEquals("操作记录不能为空",
                assertThrows(KDBizException.class, () -> LawEntityServiceHelper.relLawEntity("hbss_enterprise", "audit", new DynamicObject[0])).getMessage());
    }
}
