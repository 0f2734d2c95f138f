// Stand-in for the HR platform's law entity DTO (the platform can't be had).
package kd.hr.hbp.common.model.basedata;

import java.util.Date;

public class LawEntityDto {
    private String number;
    private String name;
    private String entityType;
    private String propCtl;
    private String description;
    private boolean syncAddSignCompany;
    private Long adminOrg;
    private String legalRepresentative;
    private String uscid;
    private String address;
    private String phone;
    private String companyName;
    private Date establishmentDate;
    private Date businessStartDate;
    private Date businessEndDate;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getPropCtl() {
        return propCtl;
    }

    public void setPropCtl(String propCtl) {
        this.propCtl = propCtl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSyncAddSignCompany() {
        return syncAddSignCompany;
    }

    public void setSyncAddSignCompany(boolean syncAddSignCompany) {
        this.syncAddSignCompany = syncAddSignCompany;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(Long adminOrg) {
        this.adminOrg = adminOrg;
    }

    public String getLegalRepresentative() {
        return legalRepresentative;
    }

    public void setLegalRepresentative(String legalRepresentative) {
        this.legalRepresentative = legalRepresentative;
    }

    public String getUSCID() {
        return uscid;
    }

    public void setUSCID(String uscid) {
        this.uscid = uscid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Date getEstablishmentDate() {
        return establishmentDate;
    }

    public void setEstablishmentDate(Date establishmentDate) {
        this.establishmentDate = establishmentDate;
    }

    public Date getBusinessStartDate() {
        return businessStartDate;
    }

    public void setBusinessStartDate(Date businessStartDate) {
        this.businessStartDate = businessStartDate;
    }

    public Date getBusinessEndDate() {
        return businessEndDate;
    }

    public void setBusinessEndDate(Date businessEndDate) {
        this.businessEndDate = businessEndDate;
    }
}
