/*
 * Tests the safe URL helper, which maps a long URL to a stored short link under /hr/ and back
 * again. Configs SU00 to SU03 and SU09 are seeded once, each set to 30 of a different expiry unit.
 * Before each test all stored links are deleted and the client context path and domain property
 * are reset, since several tests change them. Expiry times are compared with a five-second
 * tolerance because the helper and the test each read the clock on their own.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class SafeUrlServiceHelperTest {
    private static final String LONG_URL = "http://localhost:8080/ierp/mobile.html?accountId=42&form=x";
    /**
     * Matches the path of a short link: /hr/, a token of letters, digits, underscores or dashes,
     * then .do and a=42, which matches the accountId=42 in LONG_URL.
     */
    private static final String TOKEN = "/hr/[A-Za-z0-9_-]+\\.do\\?a=42";
    private static final HRBaseServiceHelper SAFE_URIS = new HRBaseServiceHelper("hbss_safeuri");

    @BeforeAll
    static void seedConfigs() {
        HRBaseServiceHelper configs = new HRBaseServiceHelper("hbss_safeuriconfig");
        // Units 0 to 3 plus an unknown 9, numbered SU00, SU01 and so on, so each config's number
        // ends with its unit.
        for (String unit : new String[]{"0", "1", "2", "3", "9"}) {
            DynamicObject config = configs.generateEmptyDynamicObject();
            config.set("number", "SU0" + unit);
            config.set("expiryduration", 30);
            config.set("expiryunit", unit);
            config.set("enable", "1");
            configs.saveOne(config);
        }
    }

    @BeforeEach
    void clear() {
        SAFE_URIS.deleteByFilter(new QFilter[0]);
        // The context path ends with a slash, yet the expected links have a single slash before
        // hr, so the base and path must be joined without doubling it.
        RequestContext.get().setClientFullContextPath("http://host/ierp/");
        System.setProperty("domain.contextUrl", "http://domain/ierp");
    }

    private static DynamicObject[] stored() {
        return SAFE_URIS.query("", new QFilter[0]);
    }

    private static Date inThirty(int unit) {
        // Adds 30 of the given Calendar field to now, to match a config with duration 30 in that
        // unit.
        Calendar calendar = Calendar.getInstance();
        calendar.add(unit, 30);
        return calendar.getTime();
    }

    private static void assertNear(Date expected, Date actual) {
        // Accepts up to 5000 ms of difference either way and prints both dates on failure.
        assertTrue(Math.abs(expected.getTime() - actual.getTime()) < 5000, expected + " ~ " + actual);
    }

    @Test
    void convertLongToShortByConfigStoresOneLinkUnderTheContextPath() {
        SafeUrlDTO dto = SafeUrlServiceHelper.convertLongToShort(LONG_URL, "SU00", "B1");

        // With a client context path set, the link's base is that path.
        assertTrue(dto.getSafeUrl().matches("http://host/ierp" + TOKEN), dto.getSafeUrl());
        assertEquals(LONG_URL, dto.getOriginUrl());
        assertEquals("B1", dto.getBusinessId());
        assertNear(inThirty(Calendar.MINUTE), dto.getExpiryTime());
        assertEquals(1, stored().length);
        assertEquals("B1", stored()[0].getString("businessid"));
    }

    @Test
    void theExpiryUnitPicksMinutesHoursDaysOrMonthsAndAnOtherUnitGivesNow() {
        int[] units = {Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH};
        for (int i = 0; i < units.length; i++) {
            assertNear(inThirty(units[i]), SafeUrlServiceHelper.convertLongToShort(LONG_URL, "SU0" + (i + 1), "B").getExpiryTime());
        }
        // Unit 9 is not recognised, so nothing is added and the expiry is the current time.
        assertNear(new Date(), SafeUrlServiceHelper.convertLongToShort(LONG_URL, "SU09", "B").getExpiryTime());
    }

    @Test
    void aSecondCallReusesTheLinkAndRefreshesItsExpiry() {
        SafeUrlDTO first = SafeUrlServiceHelper.convertLongToShort(LONG_URL, "SU00", "B1");
        Date later = inThirty(Calendar.DAY_OF_MONTH);
        // The second call, made by date with another business id, returns the same link. Its
        // expiry is replaced by the given date, and there is still only one row.
        SafeUrlDTO second = SafeUrlServiceHelper.convertLongToShort(LONG_URL, later, "B2");

        assertEquals(first.getSafeUrl(), second.getSafeUrl());
        assertEquals(later, second.getExpiryTime());
        assertEquals(1, stored().length);
        assertEquals(later, stored()[0].getDate("expirytime"));
    }

    @Test
    void anEmptyOrInvalidRequestGivesNoLink() {
        // An empty long URL gives a DTO with neither a link nor an error. Text that is not a URL
        // and an unknown config number each give an error, and none of the three calls stores a
        // row.
        SafeUrlDTO empty = SafeUrlServiceHelper.convertLongToShort("", "SU00", "B1");
        assertNull(empty.getSafeUrl());
        assertNull(empty.getErrorMsg());
        assertEquals("longUrl is invalid", SafeUrlServiceHelper.convertLongToShort("not a url", "SU00", "B1").getErrorMsg());
        assertEquals("SU99 not found", SafeUrlServiceHelper.convertLongToShort(LONG_URL, "SU99", "B1").getErrorMsg());
        assertEquals(0, stored().length);
    }

    @Test
    void aLongUrlWithoutQueryGetsALinkThatResolves() {
        String longUrl = "http://localhost:8080/ierp/mobile.html";
        assertTrue(SafeUrlServiceHelper.convertLongToShort(longUrl, "SU00", "B1").getSafeUrl().startsWith("http://host/ierp/hr/"));
        // The lookup takes the stored relative safeuri, not the full link returned above.
        assertEquals(longUrl, SafeUrlServiceHelper.convertShortToLong(stored()[0].getString("safeuri")).getOriginUrl());
    }

    @Test
    void convertLongToShortByDateKeepsTheGivenExpiry() {
        Date expiry = inThirty(Calendar.DAY_OF_MONTH);
        SafeUrlDTO dto = SafeUrlServiceHelper.convertLongToShort(LONG_URL, expiry, "B2");

        assertTrue(dto.getSafeUrl().matches("http://host/ierp" + TOKEN), dto.getSafeUrl());
        assertEquals(expiry, dto.getExpiryTime());
        assertEquals("B2", stored()[0].getString("businessid"));
    }

    @Test
    void convertShortToLongResolvesTheStoredLink() {
        SafeUrlDTO shortened = SafeUrlServiceHelper.convertLongToShort(LONG_URL, "SU00", "B1");
        String safeUri = stored()[0].getString("safeuri");

        SafeUrlDTO resolved = SafeUrlServiceHelper.convertShortToLong(safeUri);

        assertEquals(LONG_URL, resolved.getOriginUrl());
        // The resolved full link is rebuilt from domain.contextUrl, not from the client context
        // path used when it was made.
        assertEquals("http://domain/ierp" + safeUri, resolved.getSafeUrl());
        assertEquals(shortened.getExpiryTime(), resolved.getExpiryTime());
        assertEquals("B1", resolved.getBusinessId());
        // An unknown token gives a DTO with a null origin URL instead of throwing.
        assertNull(SafeUrlServiceHelper.convertShortToLong("/hr/unknown.do?a=42").getOriginUrl());
    }

    @Test
    void argsAreStoredAsJsonAndReplacedWholeOnReuse() {
        SafeUrlServiceHelper.convertLongToShortByArg(LONG_URL, "SU00", "B3", Collections.singletonMap("k", 1));
        SafeUrlDTO detail = SafeUrlServiceHelper.getLongUrlDetail(LONG_URL);
        assertEquals("{\"k\":1}", detail.getParams());
        assertEquals("B3", detail.getBusinessId());

        // Params are stored as JSON. A second call for the same long URL replaces them whole, so k
        // is gone and only m remains, still in a single row.
        SafeUrlServiceHelper.convertLongToShortByArg(LONG_URL, new Date(), "B3", Collections.singletonMap("m", 2));
        assertEquals("{\"m\":2}", SafeUrlServiceHelper.getLongUrlDetail(LONG_URL).getParams());
        assertEquals(1, stored().length);
    }

    @Test
    void withoutContextPathOrDomainTheBaseComesFromTheLongUrl() {
        // With both the context path and the domain property cleared, the base is taken from the
        // long URL itself.
        RequestContext.get().setClientFullContextPath(null);
        System.clearProperty("domain.contextUrl");

        SafeUrlDTO dto = SafeUrlServiceHelper.convertLongToShort(LONG_URL, "SU00", "B1");

        assertTrue(dto.getSafeUrl().matches("http://localhost:8080/ierp" + TOKEN), dto.getSafeUrl());
    }
}
