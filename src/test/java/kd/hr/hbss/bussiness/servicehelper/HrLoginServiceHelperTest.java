/*
 * Checks the login helper against rows seeded once for the whole class: one enabled verify code
 * reachable by phone or by email, and three login configs that differ only in banner group and in
 * whether they have a privacy statement. A test that sets the context language leaves it set, so
 * each banner assertion first sets the language it needs. The log tests write through
 * insertLoginOpLog and read the row back by user name, so each test uses a name of its own.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class HrLoginServiceHelperTest {
    /**
     * Takes the same alternating name and value pairs as the other row helpers, but creates the
     * empty row and saves it through HRBaseServiceHelper for that entity.
     */
    private static DynamicObject row(String entityName, Object... fieldsAndValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    @BeforeAll
    static void seed() {
        // The code row carries both a phone and an email, so one code can be checked under login
        // type 1 and login type 2.
        row("hbss_verifycodelog", "phone", "13800000000", "email", "a@b.c", "verifyCode", "123456", "enable", "1");
        DynamicObject privacy = row("privacystatement", "locale", row("inte_language", "number", "en_US"));
        // Each pair is a config number and its bannergroup: SYS and NOP use group 1, OWN uses 99,
        // and only NOP gets a null privacy statement.
        for (String[] config : new String[][]{{"SYS", "1"}, {"OWN", "99"}, {"NOP", "1"}}) {
            row("hbss_loginconfig", "number", config[0], "enable", "1", "client", "pc", "bannergroup", config[1],
                    "bannerpic", "own.png", "sysbannerpic", "zh.png", "sysbannerpicl", "en.png", "backgroundgroup", "1",
                    "backgroundpic", "ownbg.png", "sysbackgroundpic", "sysbg.png", "loginscene", row("scene", "number", "S1"),
                    "usertype", row("usertype"), "privacystmt", "NOP".equals(config[0]) ? null : privacy);
        }
    }

    private static boolean login(String authInfo) {
        // Base64-encodes the raw auth text the way isHrlogin expects, so tests can write the
        // #-separated parts in plain form.
        return HrLoginServiceHelper.isHrlogin(Base64.getEncoder().encodeToString(authInfo.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void isHrloginAcceptsAnEnabledCodeForThePhoneOrEmail() {
        assertTrue(login("1#x#13800000000#123456"));
        assertTrue(login("2#x#a@b.c#123456"));
    }

    @Test
    void isHrloginRefusesAWrongCodeAnOtherTypeOrTooFewParts() {
        assertFalse(login("1#x#13800000000#000000"));
        // The phone number under type 2 is refused, which shows that the first part decides which
        // stored field the third part is matched against.
        assertFalse(login("2#x#13800000000#123456"));
        assertFalse(login("3#x#13800000000#123456"));
        assertFalse(login("1#13800000000#123456"));
    }

    @Test
    void getHrLoginConfigFillsTheDtoFromTheConfigAndItsPrivacyStatement() {
        // zh_CN selects the Chinese system banner. The en_US code asserted below comes from the
        // privacy statement's language row, not from the context language.
        RequestContext.get().setLang(Lang.zh_CN);
        LoginConfigDTO dto = HrLoginServiceHelper.getHrLoginConfig("SYS");
        assertEquals("zh.png", dto.getBannerPic());
        assertEquals("sysbg.png", dto.getBackgroundPic());
        assertEquals("pc", dto.getClientType());
        assertEquals("S1", dto.getLoginSceneNumber());
        assertTrue(dto.getUserTypeId() > 0);
        assertTrue(dto.getPrivacyId() > 0);
        assertTrue(dto.getLocaleId() > 0);
        assertEquals("en_US", dto.getLangCode());
        // An unknown config number gives null, not an empty DTO.
        assertNull(HrLoginServiceHelper.getHrLoginConfig("NONE"));
    }

    @Test
    void aConfigWithoutPrivacyStatementLoadsWithoutPrivacy() {
        LoginConfigDTO dto = HrLoginServiceHelper.getHrLoginConfig("NOP");
        assertEquals("pc", dto.getClientType());
        // With no privacy statement the config still loads, and the privacy id stays 0.
        assertEquals(0, dto.getPrivacyId());
    }

    @Test
    void theSystemBannerFollowsTheLanguageAndACustomBannerIsKept() {
        // Under en_US a group-1 config returns sysbannerpicl, while group 99 keeps the config's
        // own bannerpic whatever the language.
        RequestContext.get().setLang(Lang.en_US);
        assertEquals("en.png", HrLoginServiceHelper.getHrLoginConfig("SYS").getBannerPic());
        assertEquals("own.png", HrLoginServiceHelper.getHrLoginConfig("OWN").getBannerPic());
    }

    /**
     * Writes one log through insertLoginOpLog, then reads it back by user name. Callers must pass
     * a name no other test uses, or queryOne could pick another row.
     */
    private static DynamicObject logOf(String userName, String opType, String opDetailType) {
        LoginOpDTO op = new LoginOpDTO();
        op.setUserName(userName);
        op.setOpType(opType);
        op.setOpDetailType(opDetailType);
        op.setClientType("mobile");
        RequestContext.get().setLoginIP("127.0.0.1");
        assertTrue(HrLoginServiceHelper.insertLoginOpLog(op));
        return new HRBaseServiceHelper("bos_login_log_new").queryOne("", new QFilter[]{new QFilter("username", "=", userName)});
    }

    @Test
    void insertLoginOpLogStoresOneLogRow() {
        DynamicObject log = logOf("u1", "login", "login");
        // The operation name and description are Chinese texts chosen from the op type and the
        // detail type.
        assertEquals("登录", log.getString("opname"));
        assertEquals("登录成功", log.getString("opdesc"));
        assertEquals("127.0.0.1", log.getString("clientip"));
        assertEquals("mobile", log.getString("clientname"));
        assertEquals("XYRL3+A8Z+Z", log.getString("bizappid"));
    }

    @Test
    void aDetailTypeOutsideTheListLeavesTheDescriptionEmpty() {
        DynamicObject log = logOf("u2", "logout", "other");
        assertEquals("退出", log.getString("opname"));
        // logout has its own operation name, but other is not a known detail type, so opdesc is
        // stored as an empty string rather than null.
        assertEquals("", log.getString("opdesc"));
    }
}
