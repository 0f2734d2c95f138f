/*
 * Supports a custom HR login flow with three static services: checking a decrypted credential
 * string against logged verification codes, loading an enabled login configuration into a
 * LoginConfigDTO, and saving login or logout records with localized operation names and
 * descriptions. The two lookup methods read HR entities through HRBaseServiceHelper. The log
 * writer builds a new login log object and saves it. The only shared state is the set of
 * constants, so the methods can be called independently and in any order.
 */
package kd.hr.hbss.bussiness.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.Encrypters;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HrLoginServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(HrLoginServiceHelper.class);
    /**
     * Resource project name passed to every ResManager lookup so that the localized strings
     * resolve from this module.
     */
    private static final String HRMP_HBSS_BUSINESS = "hrmp-hbss-business";
    /**
     * Picture-group value meaning the admin chose a custom picture; any other group value makes
     * the config fall back to the system pictures.
     */
    private static final String RADIO_CUSTOM = "99";
    /**
     * 是否hr注册的登录
     * @param authInfoEncrypt 加密的认证信息
     */
    public static boolean isHrlogin(String authInfoEncrypt){
        // The credential is decrypted with the platform Encrypters before parsing, so callers pass
        // the encrypted form.
        String authInfo=Encrypters.decode(authInfoEncrypt);
        // 解密后按#分隔：[0]登录类型，[2]手机号或邮箱，[3]验证码
        String[] authInfoArrays= authInfo.split("#");
        // Fewer than four segments cannot carry a type, target and code, so such a login is
        // treated as not HR-registered; segment [1] is never read.
        if(authInfoArrays.length<4){
            return false;
        }
        String loginType=authInfoArrays[0];
        String phoneOrEmail = authInfoArrays[2];
        String verifyCode = authInfoArrays[3];
        List<QFilter> qFilterList = new ArrayList<>();
        // Both the code and the enabled flag must match, so disabled log entries never validate a
        // login.
        qFilterList.add(new QFilter("verifyCode","=",verifyCode));
        qFilterList.add(new QFilter("enable","=", "1"));
        // For example, "2#x#a@b#1234" adds an email filter for "a@b", while type "1" filters on
        // phone instead.
        if(HRStringUtils.equals("1",loginType)){//手机号登录
            qFilterList.add(new QFilter("phone","=",phoneOrEmail));
        }else if(HRStringUtils.equals("2",loginType)){//邮箱登录
            qFilterList.add(new QFilter("email","=",phoneOrEmail));
        }else{
            // Unknown login types return before any database query is made.
            return false;
        }
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbss_verifycodelog");
        // True when at least one matching verification-code log entry exists.
        return serviceHelper.count("hbss_verifycodelog",qFilterList.toArray(new QFilter[0]))>0;
    }

    /**
     * 根据登录配置编号获取登录配置信息
     */
    public static LoginConfigDTO getHrLoginConfig(String loginConfigNumber){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbss_loginconfig");
        // System and custom picture fields are fetched together so the choice can be made in
        // memory; only the first matching config is used.
        DynamicObject[] dynamicObjects=serviceHelper.query("sysbannerpic,sysbannerpicl,sysbackgroundpic,bannergroup,bannerpic,backgroundgroup," +
                "backgroundpic,client,loginscene.number,usertype.id,redirectform.number,redirectappformid.number,privacystmt.id",
                new QFilter[]{new QFilter("number","=",loginConfigNumber),new QFilter("enable","=", '1')});
        LoginConfigDTO loginConfigDTO;
        DynamicObject dynamicObject;
        // When no enabled config has this number, the method returns null instead of an empty DTO.
        if(dynamicObjects.length>0){
            loginConfigDTO=new LoginConfigDTO();
            dynamicObject=dynamicObjects[0];
            loginConfigDTO.setLoginConfigNumber(loginConfigNumber);
            String bannerPic = dynamicObject.getString("bannerpic");
            String bannerGroup = dynamicObject.getString("bannergroup");

            // For example, a group of "99" keeps bannerpic; otherwise zh_CN or zh_TW sessions get
            // sysbannerpic and every other language gets sysbannerpicl.
            if(!HRStringUtils.equals(bannerGroup,RADIO_CUSTOM)){
                if (HRStringUtils.equals(RequestContext.get().getLang().name(),"zh_CN") ||
                        HRStringUtils.equals(RequestContext.get().getLang().name(),"zh_TW")) {
                    bannerPic=dynamicObject.getString("sysbannerpic");
                }else{
                    bannerPic=dynamicObject.getString("sysbannerpicl");
                }
            }
            loginConfigDTO.setBannerPic(bannerPic);
            //背景图片
            String backgroundPic = dynamicObject.getString("backgroundpic");
            String backGroundGroup = dynamicObject.getString("backgroundgroup");
            // The background has no language-specific variant, so any non-custom group takes
            // sysbackgroundpic.
            if(!HRStringUtils.equals(backGroundGroup,RADIO_CUSTOM)){
                backgroundPic=dynamicObject.getString("sysbackgroundpic");
            }
            loginConfigDTO.setBackgroundPic(backgroundPic);
            //客户端类型
            loginConfigDTO.setClientType(dynamicObject.getString("client"));
            //登录场景
            loginConfigDTO.setLoginSceneNumber(dynamicObject.getString("loginscene.number"));
            //用户类型
            loginConfigDTO.setUserTypeId(dynamicObject.getLong("usertype.id"));
            //重定向表单标识
            loginConfigDTO.setRedirectFormId(dynamicObject.getString("redirectform.number"));
            //重定向应用标识
            loginConfigDTO.setPcRedirectFormId(dynamicObject.getString("redirectappformid.number"));

            HRBaseServiceHelper privacyServiceHelper=new HRBaseServiceHelper("privacystatement");
            // A second query loads the privacy statement referenced by the config, by its id.
            DynamicObject[] privacyResults=privacyServiceHelper.query("id,locale",new QFilter[]{new QFilter("id","=",dynamicObject.getLong("privacystmt.id"))});
            // A config without a (still existing) privacy statement loads without the privacy fields.
            if(privacyResults.length==0){
                return loginConfigDTO;
            }
            // The variable is reused for the privacy row, so all config fields must be read before
            // this point.
            dynamicObject=privacyResults[0];
            long privacyId=dynamicObject.getLong("id");
            long localeId=dynamicObject.getLong("locale.id");
            String langCode=dynamicObject.getString("locale.number");
            loginConfigDTO.setPrivacyId(privacyId);
            loginConfigDTO.setLocaleId(localeId);
            loginConfigDTO.setLangCode(langCode);

        }else {
            return null;
        }
        return loginConfigDTO;
    }

    /**
     * Writes one login log row per call and returns true once the save returns; a failure inside
     * the save propagates instead of producing false.
     */
    public static boolean insertLoginOpLog(LoginOpDTO loginOpDTO){
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_login_log_new");
        // Fixed business application id stored on every record.
        dynamicObject.set("bizappid","XYRL3+A8Z+Z");//业务应用ID
        dynamicObject.set("bizappname",ResManager.loadKDString("HR基础服务","HrLoginServiceHelper_5",HRMP_HBSS_BUSINESS));
        dynamicObject.set("username",loginOpDTO.getUserName());
        dynamicObject.set("opname",getLoginOpName(loginOpDTO.getOpType()));
        dynamicObject.set("opdesc",getLoginOpDescription(loginOpDTO.getOpDetailType()));
        // The timestamp is taken at insert time on the server, and the IP comes from the current
        // request context rather than from the DTO.
        dynamicObject.set("opdate",new Date());
        dynamicObject.set("clientip", RequestContext.get().getLoginIP());
        dynamicObject.set("clientname",loginOpDTO.getClientType());
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return true;
    }
    private static String getLoginOpName(String opType){
        String msg="";
        // Every opType other than "login" is recorded with the logout name.
        if(opType.equals("login")){
            msg=ResManager.loadKDString("登录","HrLoginServiceHelper_0",HRMP_HBSS_BUSINESS);
        }else {
            msg=ResManager.loadKDString("退出","HrLoginServiceHelper_2",HRMP_HBSS_BUSINESS);
        }
        return msg;
    }
    private static String getLoginOpDescription(String opDetailType){
        String msg="";
        // Detail types that match no case leave the description empty.
        switch (opDetailType){
            case "login":
                msg=ResManager.loadKDString("登录成功","HrLoginServiceHelper_1",HRMP_HBSS_BUSINESS);
                break;
            case "logout":
                msg=ResManager.loadKDString("退出成功","HrLoginServiceHelper_3",HRMP_HBSS_BUSINESS);
                break;
            case "timeout":
                msg=ResManager.loadKDString("超时退出用户成功","HrLoginServiceHelper_4",HRMP_HBSS_BUSINESS);
                break;
            case"verifyCode":
                msg=ResManager.loadKDString("验证码错误，登录失败","HrLoginServiceHelper_6",HRMP_HBSS_BUSINESS);
                break;
            case"userNameCode":
                msg=ResManager.loadKDString("密码错误，登录失败","HrLoginServiceHelper_7",HRMP_HBSS_BUSINESS);
                break;
        }
        return msg;
    }
}
