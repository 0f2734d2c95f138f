/*
 * Maps long URLs to short relative paths stored as hbss_safeuri records and turns them back again.
 * Each convertLongToShort variant parses the long URL, works out an expiry time, looks up an
 * enabled record with the same original URL, and either refreshes that record or saves a new one
 * whose path comes from getSafeUri. The expiry comes either from a named hbss_safeuriconfig row
 * via calExpiryTime or straight from the caller. The ByArg variants also store the caller's map as
 * JSON in args. getSafeUrl then puts a host prefix in front of the stored path for the returned
 * DTO.
 */
package kd.hr.hbss.bussiness.servicehelper;

import com.google.common.base.Splitter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.ext.hr.web.util.SafeUriUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 短地址
 */
public class SafeUrlServiceHelper {

    /**
     * Entity that holds every mapping; all lookups here filter on enable = "1", and every new
     * record is saved with that value so later lookups find it.
     */
    private static final String ENTITY_HBSS_SAFEURI = "hbss_safeuri";

    /**
     * 根据短地址配置号码，把原URL转换成短连接
     * @param longUrl 原地址
     * @param safeUriConfigNumber 短地址配置号码
     * @param businessId 业务ID
     * @return
     */
    public static SafeUrlDTO convertLongToShort(String longUrl, String safeUriConfigNumber, String businessId) {
        // Blank input returns an empty DTO with no error message, so callers cannot tell it apart
        // from a lookup miss by the error field alone.
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        if (HRStringUtils.isEmpty(longUrl) || HRStringUtils.isEmpty(safeUriConfigNumber)) {
            return safeUrlDTO;
        }
        URL longURL = null;
        try {
            // The URL is parsed before any database access, so malformed input is rejected without
            // loading the config; the parsed URL is reused later for the query string and the host
            // fallback.
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }
        // 加载短地址配置
        DynamicObject[] configDynamicObjects = BusinessDataServiceHelper.load("hbss_safeuriconfig",
                "expiryduration,expiryunit",
                new QFilter[]{new QFilter("number", "=", safeUriConfigNumber),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        // A config number that is unknown or not enabled produces "<number> not found" and nothing
        // is saved.
        if (null == configDynamicObjects || configDynamicObjects.length == 0) {
            safeUrlDTO.setErrorMsg(safeUriConfigNumber +" not found");
            return safeUrlDTO;
        }
        Date currentDate = new Date();
        // The load asks for at most one row ordered by createtime, so element zero is the only
        // config used even if several share the number.
        DynamicObject configDynamicObject = configDynamicObjects[0];
        // Worked example: expiryduration 7 with expiryunit "2" gives a time seven days after
        // currentDate.
        Date expiryTime = calExpiryTime(currentDate, configDynamicObject.getInt("expiryduration"),
                configDynamicObject.getString("expiryunit"));
        // 根据原URL查找已存在的短地址
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI,
                "number,originuri,safeuri,expirytime,modifier,modifytime",
                new QFilter[]{new QFilter("originuri", "=", longUrl),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        // An enabled record for the same original URL is reused: its safeuri is kept and only
        // expirytime, modifier and modifytime change, so one long URL keeps one short path across
        // calls. The stored businessid is left as it was and is not copied into the returned DTO.
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            // The full URL is rebuilt on each call from the current request, so the same stored
            // path can be returned under different host prefixes.
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL, dynamicObject.getString("safeuri")));
            safeUrlDTO.setExpiryTime(expiryTime);
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            SaveServiceHelper.save(dynamicObjects);
            return safeUrlDTO;
        }
        // No record matched, so a new path is built from the long URL's accountId and saved along
        // with the audit fields.
        String safeUri = getSafeUri(longURL);
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_HBSS_SAFEURI);
        dynamicObject.set("originuri", longUrl);
        dynamicObject.set("safeuri", safeUri);
        dynamicObject.set("businessid", businessId);
        dynamicObject.set("expirytime", expiryTime);
        dynamicObject.set("enable", "1");
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", currentDate);
        dynamicObject.set("modifier",  RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", currentDate);

        // The DTO is filled only after the save call returns, so an exception from the save leaves
        // the caller without a result.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

        safeUrlDTO.setOriginUrl(longUrl);
        safeUrlDTO.setSafeUrl(getSafeUrl(longURL, safeUri));
        safeUrlDTO.setExpiryTime(expiryTime);
        safeUrlDTO.setBusinessId(businessId);
        return safeUrlDTO;
    }

    /**
     * 根据过期时长和单位，计算过期时间
     * @param date 当前时间
     * @param expiryDuration 过期时长
     * @param expiryUnit 过期时长单位
     * @return
     */
    private static Date calExpiryTime(Date date, int expiryDuration, String expiryUnit) {
        // Unit codes "0" to "3" mean minutes, hours, days and months, added with the HR date
        // helpers.
        switch (expiryUnit) {
            case "0": // 分钟：0
                return HRDateTimeUtils.addMinute(date, expiryDuration);
            case "1": // 小时：1
                return HRDateTimeUtils.addHour(date, expiryDuration);
            case "2": // 天：2
                return HRDateTimeUtils.addDay(date, expiryDuration);
            case "3": // 月：3
                return HRDateTimeUtils.addMonth(date, expiryDuration);
        }
        // Any other unit code falls through and returns the input date unchanged, so the record
        // expires at the moment it is created.
        return date;
    }

    /**
     * 把原URL转换成短连接
     * @param longUrl 原地址
     * @param expiryTime 过期时间
     * @return
     */
    public static SafeUrlDTO convertLongToShort(String longUrl, Date expiryTime, String businessId) {
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        // Overload that takes the expiry time from the caller instead of a config row; a null
        // expiry returns an empty DTO.
        if (HRStringUtils.isEmpty(longUrl) || expiryTime == null) {
            return safeUrlDTO;
        }
        URL longURL = null;
        try {
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }

        Date currentDate = new Date();
        // 根据原URL查找已存在的短地址
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI,
                "number,originuri,safeuri,expirytime,modifier,modifytime",
                new QFilter[]{new QFilter("originuri", "=", longUrl),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        // Unlike the config overload, this branch saves before filling the DTO, and the expiry it
        // returns is read back from the record, which is the caller's value set just above.
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            SaveServiceHelper.save(dynamicObjects);
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL, dynamicObject.getString("safeuri")));
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
            return safeUrlDTO;
        }

        String safeUri = getSafeUri(longURL);
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_HBSS_SAFEURI);
        dynamicObject.set("originuri", longUrl);
        dynamicObject.set("safeuri", safeUri);
        dynamicObject.set("businessid", businessId);
        dynamicObject.set("expirytime", expiryTime);
        dynamicObject.set("enable", "1");
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", currentDate);
        dynamicObject.set("modifier",  RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", currentDate);

        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

        safeUrlDTO.setOriginUrl(longUrl);
        safeUrlDTO.setSafeUrl(getSafeUrl(longURL, safeUri));
        safeUrlDTO.setExpiryTime(expiryTime);
        safeUrlDTO.setBusinessId(businessId);
        return safeUrlDTO;
    }

    /**
     * 把短链接转换成原URL
     * @param shortUri 短地址
     * @return
     */
    public static SafeUrlDTO convertShortToLong(String shortUri) {
        // Reverse lookup by the stored relative path, so the argument must match the saved safeuri
        // exactly, query part included.
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        if (HRStringUtils.isEmpty(shortUri)) {
            return safeUrlDTO;
        }
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI,
                "number,originuri,safeuri,businessid,expirytime",
                new QFilter[]{new QFilter("safeuri", "=", shortUri),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            // The prefix here always comes from UrlService, not from the request-context chain in
            // getSafeUrl, so it can differ from the URL returned at creation time.
            safeUrlDTO.setSafeUrl(UrlService.getDomainContextUrl() + dynamicObject.getString("safeuri"));
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
            safeUrlDTO.setBusinessId(dynamicObject.getString("businessid"));
        }

        // When nothing matches, the DTO stays empty with no error message; expiry is returned but
        // not checked, so an expired mapping is still resolved.
        return safeUrlDTO;
    }

    private static String getSafeUri(URL longURL) {
        // The path gets the token from SafeUriUtil plus ".do"; uniqueness of the path rests
        // entirely on that token.
        String safeUri = SafeUriUtil.getSafeUri() + ".do";
        String query = longURL.getQuery();
        // Each "&"-separated part must hold one "=" and keys must not repeat, or Guava's map
        // splitter throws. Only accountId is read. For example, "accountId=123&x=1" gives
        // "/hr/<token>.do?a=123". A URL without a query is read as one without accountId.
        Map<String, String> queryMap = HRStringUtils.isEmpty(query) ? Collections.emptyMap()
                : Splitter.onPattern("&").trimResults().withKeyValueSeparator("=").split(query);
        String accountId = queryMap.get("accountId");
        // Only accountId from the long URL survives into the short path, as parameter "a"; the
        // rest of the query is not carried over.
        safeUri = "/hr/" + safeUri + "?a=" + accountId;
        return safeUri;
    }

    /**
     * The host prefix is chosen in order: the request's client full context path, then
     * UrlService's domain context URL, then one built from the long URL itself.
     */
    private static String getSafeUrl(URL longURL, String safeUri) {
        String domainContextUrl = "";
        RequestContext requestContext = RequestContext.get();
        if (null != requestContext) {
            domainContextUrl = requestContext.getClientFullContextPath();
        }
        if (HRStringUtils.isEmpty(domainContextUrl)) {
            domainContextUrl = UrlService.getDomainContextUrl();
        }
        if (HRStringUtils.isEmpty(domainContextUrl)) {
            String protocol = longURL.getProtocol();
            String host = longURL.getHost();
            int port = longURL.getPort();
            String path = longURL.getPath();
            path = path.replace("/mobile.html","");
            // 原地址未指定端口时 getPort() 返回 -1，此时不拼接端口
            domainContextUrl = protocol + "://" + host + (port == -1 ? "" : ":" + port) + path;
        }
        if (HRStringUtils.isNotEmpty(domainContextUrl) && domainContextUrl.endsWith("/")) {
            domainContextUrl = domainContextUrl.substring(0, domainContextUrl.length() -1);
        }
        return domainContextUrl + safeUri;
    }

    /**
     * Looks up an enabled record by original URL with no blank check on the argument, and also
     * returns the stored args JSON as params; a miss gives an empty DTO.
     */
    public static SafeUrlDTO getLongUrlDetail(String longUrl) {
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI,
                "number,originuri,safeuri,businessid,expirytime,args",
                new QFilter[]{new QFilter("originuri", "=", longUrl),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setSafeUrl(UrlService.getDomainContextUrl() + dynamicObject.getString("safeuri"));
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setBusinessId(dynamicObject.getString("businessid"));
            // The args column is passed on as the stored JSON string, not parsed back into a map.
            safeUrlDTO.setParams(dynamicObject.getString("args"));
        }
        return safeUrlDTO;
    }

    /**
     * Same flow as the config-number overload of convertLongToShort, but it also saves the
     * argument map as JSON in args on both the reuse and the create path.
     */
    public static SafeUrlDTO convertLongToShortByArg(String longUrl, String safeUriConfigNumber, String businessId, Map<String, Object> arg) {
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        if (HRStringUtils.isEmpty(longUrl) || HRStringUtils.isEmpty(safeUriConfigNumber)) {
            return safeUrlDTO;
        }
        URL longURL = null;
        try {
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }
        // 加载短地址配置
        DynamicObject[] configDynamicObjects = BusinessDataServiceHelper.load("hbss_safeuriconfig",
                "expiryduration,expiryunit",
                new QFilter[]{new QFilter("number", "=", safeUriConfigNumber),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        if (null == configDynamicObjects || configDynamicObjects.length == 0) {
            safeUrlDTO.setErrorMsg(safeUriConfigNumber +" not found");
            return safeUrlDTO;
        }
        Date currentDate = new Date();
        DynamicObject configDynamicObject = configDynamicObjects[0];
        Date expiryTime = calExpiryTime(currentDate, configDynamicObject.getInt("expiryduration"),
                configDynamicObject.getString("expiryunit"));
        // 根据原URL查找已存在的短地址
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI,
                "number,originuri,safeuri,expirytime,modifier,modifytime,args",
                new QFilter[]{new QFilter("originuri", "=", longUrl),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL, dynamicObject.getString("safeuri")));
            safeUrlDTO.setExpiryTime(expiryTime);
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            // The reused record's args is replaced with the new map, not merged, so values from
            // earlier calls are lost.
            dynamicObject.set("args", SerializationUtils.toJsonString(arg));
            SaveServiceHelper.save(dynamicObjects);
            return safeUrlDTO;
        }
        String safeUri = getSafeUri(longURL);
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_HBSS_SAFEURI);
        dynamicObject.set("originuri", longUrl);
        dynamicObject.set("safeuri", safeUri);
        dynamicObject.set("businessid", businessId);
        dynamicObject.set("expirytime", expiryTime);
        dynamicObject.set("enable", "1");
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", currentDate);
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", currentDate);
        dynamicObject.set("args", SerializationUtils.toJsonString(arg));

        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

        safeUrlDTO.setOriginUrl(longUrl);
        safeUrlDTO.setSafeUrl(getSafeUrl(longURL, safeUri));
        safeUrlDTO.setExpiryTime(expiryTime);
        safeUrlDTO.setBusinessId(businessId);
        return safeUrlDTO;
    }

    /**
     * Caller-supplied expiry variant that also stores args; a null expiry or blank URL returns an
     * empty DTO before any parsing or loading.
     */
    public static SafeUrlDTO convertLongToShortByArg(String longUrl, Date expiryTime, String businessId, Map<String, Object> arg) {
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        if (HRStringUtils.isEmpty(longUrl) || expiryTime == null) {
            return safeUrlDTO;
        }
        URL longURL = null;
        try {
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }

        Date currentDate = new Date();
        // 根据原URL查找已存在的短地址
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI,
                "number,originuri,safeuri,expirytime,modifier,modifytime,args",
                new QFilter[]{new QFilter("originuri", "=", longUrl),
                        new QFilter("enable", "=", "1")},
                "createtime", 1);
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            // As in the config variant, args on an existing record is overwritten with the
            // serialized new map before the save.
            dynamicObject.set("args", SerializationUtils.toJsonString(arg));
            SaveServiceHelper.save(dynamicObjects);
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL, dynamicObject.getString("safeuri")));
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
            return safeUrlDTO;
        }

        // New mappings take their path from getSafeUri, so two long URLs with the same accountId
        // differ only by the token part of the path.
        String safeUri = getSafeUri(longURL);
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_HBSS_SAFEURI);
        dynamicObject.set("originuri", longUrl);
        dynamicObject.set("safeuri", safeUri);
        dynamicObject.set("businessid", businessId);
        dynamicObject.set("expirytime", expiryTime);
        dynamicObject.set("enable", "1");
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", currentDate);
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", currentDate);
        dynamicObject.set("args", SerializationUtils.toJsonString(arg));

        // One new record is saved with businessid and args, and only then are the DTO fields set
        // from the local values, not read back from the record.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

        safeUrlDTO.setOriginUrl(longUrl);
        safeUrlDTO.setSafeUrl(getSafeUrl(longURL, safeUri));
        safeUrlDTO.setExpiryTime(expiryTime);
        safeUrlDTO.setBusinessId(businessId);
        return safeUrlDTO;
    }
}
