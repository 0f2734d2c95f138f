// Stand-in for the platform's login operation DTO (the platform can't be had).
package kd.bos.ext.hr.web.dto;

public class LoginOpDTO {
    private String userName;
    private String opType;
    private String opDetailType;
    private String clientType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getOpDetailType() {
        return opDetailType;
    }

    public void setOpDetailType(String opDetailType) {
        this.opDetailType = opDetailType;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
