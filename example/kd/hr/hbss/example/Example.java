/*
 * Drives the HR service helpers end to end from a plain main method. It puts a user, language and
 * login IP into the request context, then runs five demos in turn. Each demo seeds the rows it
 * needs through the shared row and save helpers, calls the helper it shows, and prints either the
 * result or what the store now holds. All demos share one request context and the JVM system
 * properties, so the org id set in lawEntity and the domain.contextUrl property set in safeUrl are
 * still in place for every demo that runs after them.
 */
package kd.hr.hbss.example;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.lang.Lang;
import kd.hr.hbp.common.model.basedata.LawEntityChangeDto;
import kd.hr.hbp.common.model.basedata.LawEntityDto;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.HrLoginServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.LawEntityServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.SafeUrlServiceHelper;
import kd.hr.hbss.bussiness.task.CapacityDimUpgradeTask;

/**
 * Plays the host's part: seeds the stand-in store, sets the request context, runs each job and
 * prints what came back.
 */
public class Example {
    public static void main(String[] args) {
        // The language decides which system banner getHrLoginConfig returns, and the login IP is
        // what insertLoginOpLog stores as the client IP, as the login tests show. Both must
        // therefore be set before the demos run.
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setLang(Lang.zh_CN);
        RequestContext.get().setLoginIP("127.0.0.1");
        capacityDimUpgrade();
        hrLogin();
        safeUrl();
        lawEntity();
        relLawEntity();
    }

    /**
     * Stores one row through SaveServiceHelper and hands the same object back, so a seed can be
     * nested straight into a reference field. relLawEntity also calls it to store an edited record
     * after the link helper has already seen the change.
     */
    private static DynamicObject save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Builds a new row of the named entity from alternating field names and values, then saves it.
     * The arguments must come in pairs with a String at every even index; an odd count makes
     * fieldsAndValues[i + 1] run past the end. For example, row("hbss_capacitygroup", "number",
     * "A", "name", "Alpha") sets number, then name, and returns the saved row.
     */
    private static DynamicObject row(String entityName, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return save(row);
    }

    private static void capacityDimUpgrade() {
        System.out.println("== Capacity dimension upgrade task ==");
        // Seeds a three-level chain through parentdim (B under A, C under B) plus a group D with
        // no parent. The printed level, longnumber, fullname, isleaf and parent columns can then
        // be compared for nested groups and a top-level one.
        DynamicObject alpha = row("hbss_capacitygroup", "number", "A", "name", "Alpha");
        DynamicObject beta = row("hbss_capacitygroup", "number", "B", "name", "Beta", "parentdim", alpha);
        row("hbss_capacitygroup", "number", "C", "name", "Gamma", "parentdim", beta);
        row("hbss_capacitygroup", "number", "D", "name", "Delta");
        ScheduleManager scheduler = ServiceFactory.getService(ScheduleManager.class);
        // The task id registered here must match the id set on the task below. The job and
        // schedule ids are the ones whose enabled state is printed at the end, so all three ids
        // have to stay in step.
        scheduler.registerTask(new TaskInfo("task-1", "job-1", "schedule-1"));
        CapacityDimUpgradeTask task = new CapacityDimUpgradeTask();
        task.setTaskId("task-1");
        // An empty parameter map is passed, so the task works only from the current request
        // context.
        task.execute(RequestContext.get(), Collections.emptyMap());
        // With no filters, the query returns every stored capacity group, which here means the
        // four seeded above plus anything the task added.
        for (DynamicObject row : new HRBaseServiceHelper("hbss_capacitygroup").query("", new QFilter[0])) {
            System.out.printf("%s id %s, level %s, longnumber %s, fullname %s, isleaf %s, parent %s%n", row.get("number"), row.get("id"),
                    row.get("level"), row.get("longnumber"), row.get("fullname"), row.get("isleaf"), row.get("parent"));
        }
        System.out.println("job enabled: " + scheduler.isEnabled("job-1") + ", schedule enabled: " + scheduler.isEnabled("schedule-1"));
    }

    private static void hrLogin() {
        System.out.println("== HR login ==");
        // The enabled verify-code row links a phone number to a code. The two logins below differ
        // only in their last part, so the first matches this row and the second does not.
        row("hbss_verifycodelog", "phone", "13800000000", "verifyCode", "123456", "enable", "1");
        // isHrlogin takes Base64 text of four #-separated parts. The login tests show that the
        // first part picks phone (1) or email (2), the third is the phone or email, and the fourth
        // is the code.
        System.out.println("login with the right code: " + HrLoginServiceHelper.isHrlogin(base64("1#x#13800000000#123456")));
        System.out.println("login with a wrong code: " + HrLoginServiceHelper.isHrlogin(base64("1#x#13800000000#000000")));

        // The privacy statement's locale points at a language row, and that row is where the
        // config's locale id and language code, printed below, come from.
        DynamicObject privacy = row("privacystatement", "number", "PS01", "locale", row("inte_language", "number", "zh_CN"));
        // With bannergroup 1 and the zh_CN language set in main, the banner comes from
        // sysbannerpic; the tests show sysbannerpicl under en_US and the config's own picture for
        // group 99. Backgroundgroup is set to 99 so the printed background can be compared against
        // that.
        row("hbss_loginconfig", "number", "LC01", "enable", "1", "client", "mobile",
                "bannergroup", "1", "bannerpic", "own-banner.png", "sysbannerpic", "banner-zh.png", "sysbannerpicl", "banner-en.png",
                "backgroundgroup", "99", "backgroundpic", "own-background.png", "sysbackgroundpic", "background.png",
                "loginscene", row("hbss_loginscene", "number", "employee"), "usertype", row("hbss_usertype", "number", "candidate"),
                "redirectform", row("bos_formmeta", "number", "hbss_home"), "redirectappformid", row("bos_formmeta", "number", "hbss_app"),
                "privacystmt", privacy);
        // An unknown number gives null, as the tests show, so the printf below depends on LC01
        // having been seeded just above.
        LoginConfigDTO dto = HrLoginServiceHelper.getHrLoginConfig("LC01");
        System.out.printf("config LC01: banner %s, background %s, client %s, scene %s, user type %s, redirect %s / %s,"
                        + " privacy %s, locale %s, language %s%n", dto.getBannerPic(), dto.getBackgroundPic(), dto.getClientType(),
                dto.getLoginSceneNumber(), dto.getUserTypeId(), dto.getRedirectFormId(), dto.getPcRedirectFormId(),
                dto.getPrivacyId(), dto.getLocaleId(), dto.getLangCode());

        // The op type and detail type select the stored operation name and description. The tests
        // show that a detail type outside the known list leaves the description empty.
        LoginOpDTO op = new LoginOpDTO();
        op.setUserName("zhangsan");
        op.setOpType("login");
        op.setOpDetailType("login");
        op.setClientType("mobile");
        System.out.println("log stored: " + HrLoginServiceHelper.insertLoginOpLog(op));
        // With no filter, every login log row is printed using the row's own toString.
        for (DynamicObject log : new HRBaseServiceHelper("bos_login_log_new").query("", new QFilter[0])) {
            System.out.println(log);
        }
    }

    private static String base64(String text) {
        // Encodes the text as UTF-8 bytes and then as standard Base64, which is the form isHrlogin
        // expects for its auth string.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void safeUrl() {
        System.out.println("== Short (safe) URLs ==");
        // Set before any link is made. The tests show convertShortToLong rebuilds the full safe
        // URL from this property, and that with no client context path and no property the base
        // comes from the long URL itself.
        System.setProperty("domain.contextUrl", "http://localhost:8080/ierp");
        // A duration of 30 with unit 0 means 30 minutes from now; the expiry tests show units 1, 2
        // and 3 mean hours, days and months.
        row("hbss_safeuriconfig", "number", "SU01", "expiryduration", 30, "expiryunit", "0", "enable", "1");
        String longUrl = "http://localhost:8080/ierp/mobile.html?accountId=42&form=x";
        print("short URL", SafeUrlServiceHelper.convertLongToShort(longUrl, "SU01", "B1"));
        // A second call with the same long URL reuses the stored link instead of adding another
        // row, so both printouts show the same safe URL.
        SafeUrlDTO reused = SafeUrlServiceHelper.convertLongToShort(longUrl, "SU01", "B1");
        print("on reuse", reused);
        // Cuts off the base to get the relative safe URI that convertShortToLong looks up. The cut
        // length assumes the safe URL starts with exactly this base, which both the property and
        // the long URL share here.
        String safeUri = reused.getSafeUrl().substring("http://localhost:8080/ierp".length());
        print("resolved", SafeUrlServiceHelper.convertShortToLong(safeUri));
        String otherUrl = "http://localhost:8080/ierp/mobile.html?accountId=42&form=y";
        // The by-arg variant takes an explicit expiry, here 3,600,000 ms (one hour) ahead, and a
        // parameter map that the tests show is stored as JSON, for example {"k":1}.
        print("short URL with args", SafeUrlServiceHelper.convertLongToShortByArg(otherUrl, new Date(System.currentTimeMillis() + 3600000L),
                "B2", Collections.singletonMap("k", 1)));
        // getLongUrlDetail finds the link by its long URL, so it returns the params and business
        // id stored by the call just above.
        print("detail", SafeUrlServiceHelper.getLongUrlDetail(otherUrl));
    }

    private static void print(String what, SafeUrlDTO dto) {
        // Fields that a call did not fill print as null; an empty long URL, for example, gives
        // both a null safeUrl and a null error.
        System.out.printf("%s: safeUrl %s, originUrl %s, businessId %s, expiry %s, params %s, error %s%n", what, dto.getSafeUrl(),
                dto.getOriginUrl(), dto.getBusinessId(), dto.getExpiryTime(), dto.getParams(), dto.getErrorMsg());
    }

    private static void lawEntity() {
        System.out.println("== Law entities ==");
        DynamicObject root = row("bos_org", "number", "ROOT", "name", "Group");
        // The admin org holds the credit code, firm name, phone and address that createLawEntity
        // copies into the law entity and its sign company. Its parent is the root org.
        DynamicObject adminOrg = row("bos_org", "number", "ACME", "name", "Acme", "uniformsocialcreditcode", "91110000MA01",
                "ffirmname", "Acme Co.", "frepresentative", "Li Lei", "phone", "010-5550100", "faddress", "1 Main Road", "parent", root);
        // The root becomes the context org because the tests show that a created law entity takes
        // the context org as both its create org and its use org.
        RequestContext.get().setOrgId((Long) root.getPkValue());
        // queryAssocOrg reads the assocorg app parameter for the context org; the tests show it
        // returns true while that parameter is unset.
        System.out.println("associated legal person required: " + LawEntityServiceHelper.queryAssocOrg());

        LawEntityDto create = new LawEntityDto();
        create.setNumber("LE01");
        create.setName("Acme");
        create.setEntityType("1");
        create.setPropCtl("1");
        create.setAdminOrg((Long) adminOrg.getPkValue());
        create.setSyncAddSignCompany(true);
        // With sync on, creation also adds one sign company linked to the new law entity, and
        // printLawEntity lists it.
        LawEntityServiceHelper.createLawEntity(create);
        // The helper returns nothing, so the created row is read back by its number.
        DynamicObject law = new HRBaseServiceHelper("hbss_lawentity").queryOne("", new QFilter[]{new QFilter("number", "=", "LE01")});
        printLawEntity("created", law);

        LawEntityChangeDto change = new LawEntityChangeDto();
        change.setLawEntityId((Long) law.getPkValue());
        change.setName("Acme Ltd");
        change.setEntityType("1");
        // propctl takes a comma-separated list such as 1,2. The tests show that a list with a
        // non-numeric part, or an empty change description, is refused with an exception.
        change.setPropCtl("1,2");
        change.setAdminOrg((Long) adminOrg.getPkValue());
        change.setChangeDesc("renamed");
        change.setSyncAddSignCompany(true);
        // The tests show that a change also stores a comma-wrapped list of change codes in the
        // type field, and edits the sign company's name together with a change type and reason.
        LawEntityServiceHelper.changeLawEntity(change);
        // Re-read by primary key, because the law object fetched earlier still holds the values
        // from before the change.
        printLawEntity("changed", new HRBaseServiceHelper("hbss_lawentity").queryOne(law.getPkValue()));
    }

    private static void printLawEntity(String what, DynamicObject law) {
        System.out.printf("%s law entity %s: number %s, name %s, entitytype %s, propctl %s, status %s, oprsts %s, type %s,"
                        + " createorg %s, uniformsocialcreditcode %s, firmname %s%n", what, law.get("id"), law.get("number"),
                law.get("name"), law.get("entitytype"), law.get("propctl"), law.get("status"), law.get("oprsts"), law.get("type"),
                law.get("createorg.number"), law.get("uniformsocialcreditcode"), law.get("firmname"));
        // Lists every sign company whose lawentity points at this row. Its reorg.id is expected to
        // equal the law entity's own id.
        for (DynamicObject company : new HRBaseServiceHelper("hbss_signcompany").query("",
                new QFilter[]{new QFilter("lawentity", "=", law.getPkValue())})) {
            System.out.printf("  its sign company %s: number %s, name %s, unifiedcode %s, contactnumber %s, reorg %s, status %s,"
                            + " changetype %s, changereason %s%n", company.get("id"), company.get("number"), company.get("name"),
                    company.get("unifiedcode"), company.get("contactnumber"), company.get("reorg.id"), company.get("status"),
                    company.get("changetype"), company.get("changereason"));
        }
    }

    /**
     * Takes one enterprise record through audit, a save that moves it to another law entity, and
     * delete. After each step it prints the use rows and each law entity's enterprise flag.
     */
    private static void relLawEntity() {
        System.out.println("== Links to law entities ==");
        DynamicObject l = row("hbss_lawentity", "number", "L", "name", "Law L");
        DynamicObject m = row("hbss_lawentity", "number", "M", "name", "Law M");
        DynamicObject enterprise = row("hbss_enterprise", "number", "E", "name", "Enterprise E", "lawentity", l);
        // Audit adds a use row for the enterprise that points at L, and sets L's enterprise flag.
        LawEntityServiceHelper.relLawEntity("hbss_enterprise", "audit", new DynamicObject[]{enterprise});
        printLinks("after audit with L", l, m);
        // The record is pointed at M before relLawEntity runs for save, and is stored only
        // afterwards, the same order the tests use. Per the tests, the use row then points at M
        // and L's flag is cleared.
        enterprise.set("lawentity", m);
        LawEntityServiceHelper.relLawEntity("hbss_enterprise", "save", new DynamicObject[]{enterprise});
        save(enterprise);
        printLinks("after save with M", l, m);
        // Delete removes the use row and clears M's flag, since no other enterprise still uses M.
        LawEntityServiceHelper.relLawEntity("hbss_enterprise", "delete", new DynamicObject[]{enterprise});
        printLinks("after delete", l, m);
    }

    private static void printLinks(String when, DynamicObject... laws) {
        System.out.println(when + ":");
        for (DynamicObject use : new HRBaseServiceHelper("hbss_lawentityuse").query("", new QFilter[0])) {
            System.out.printf("  use row: number %s, opitemid %s, rellawentityid %s%n", use.get("number"), use.get("opitemid"),
                    use.get("rellawentityid"));
        }
        for (DynamicObject law : laws) {
            // Each law entity is read back by key, so the printed flag is the stored value rather
            // than the one these in-memory rows had when seeded.
            System.out.printf("  law entity %s (%s): enterprise %s%n", law.get("number"), law.get("id"),
                    new HRBaseServiceHelper("hbss_lawentity").queryOne(law.getPkValue()).get("enterprise"));
        }
    }
}
