/*
 * Holds one organisation's payment details and ties them to the organisation by its id. These
 * cover the bank and branch, account name and number, the IFSC, MICR and SWIFT codes, a Paytm
 * number, a UPI code and a GST number. All fields are strings with plain accessors and no checks,
 * and all start null until set.
 */
package com.vallavio.letushelp.models.organization;

public class OrganizationBankModel {
    /**
     * Both ids are text, matching the string organizationId in OrganizationsDetailModel, unlike
     * the int id in OrganizationModel.
     */
    private String bankId;
    private String organizationId;
    private String bankName;
    private String branchName;
    private String accountName;
    /**
     * Kept as text rather than a number, so long account numbers and leading zeros stay exactly as
     * given.
     */
    private String accountNo;
    private String ifscCode;
    private String micrCode;
    private String swiftCode;
    private String paytmNo;
    private String upiCode;
    private String gstNo;
    private String createdAt;
    private String updatedAt;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getMicrCode() {
        return micrCode;
    }

    public void setMicrCode(String micrCode) {
        this.micrCode = micrCode;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getPaytmNo() {
        return paytmNo;
    }

    public void setPaytmNo(String paytmNo) {
        this.paytmNo = paytmNo;
    }

    public String getUpiCode() {
        return upiCode;
    }

    public void setUpiCode(String upiCode) {
        this.upiCode = upiCode;
    }

    public String getGstNo() {
        return gstNo;
    }

    public void setGstNo(String gstNo) {
        this.gstNo = gstNo;
    }

    /**
     * The two timestamps are stored as the text they arrive as, with no parsing or format check,
     * and have setters only.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
