// Stand-in for the platform's login configuration DTO (the platform can't be had).
package kd.bos.ext.hr.web.dto;

public class LoginConfigDTO {
    private String loginConfigNumber;
    private String bannerPic;
    private String backgroundPic;
    private String clientType;
    private String loginSceneNumber;
    private long userTypeId;
    private String redirectFormId;
    private String pcRedirectFormId;
    private long privacyId;
    private long localeId;
    private String langCode;

    public String getLoginConfigNumber() {
        return loginConfigNumber;
    }

    public void setLoginConfigNumber(String loginConfigNumber) {
        this.loginConfigNumber = loginConfigNumber;
    }

    public String getBannerPic() {
        return bannerPic;
    }

    public void setBannerPic(String bannerPic) {
        this.bannerPic = bannerPic;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public void setBackgroundPic(String backgroundPic) {
        this.backgroundPic = backgroundPic;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getLoginSceneNumber() {
        return loginSceneNumber;
    }

    public void setLoginSceneNumber(String loginSceneNumber) {
        this.loginSceneNumber = loginSceneNumber;
    }

    public long getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(long userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getRedirectFormId() {
        return redirectFormId;
    }

    public void setRedirectFormId(String redirectFormId) {
        this.redirectFormId = redirectFormId;
    }

    public String getPcRedirectFormId() {
        return pcRedirectFormId;
    }

    public void setPcRedirectFormId(String pcRedirectFormId) {
        this.pcRedirectFormId = pcRedirectFormId;
    }

    public long getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(long privacyId) {
        this.privacyId = privacyId;
    }

    public long getLocaleId() {
        return localeId;
    }

    public void setLocaleId(long localeId) {
        this.localeId = localeId;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }
}
