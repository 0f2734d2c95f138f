// Stand-in for the business platform's request context (the platform can't be had): one current
// context whose values the host sets.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private Lang lang = Lang.zh_CN;
    private String loginIP;
    private long currUserId;
    private String clientFullContextPath;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
