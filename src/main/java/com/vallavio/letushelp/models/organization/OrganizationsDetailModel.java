/*
 * Holds an organisation's full profile and sits inside OrganizationDataModel beside the bank
 * record and the document list. The fields cover name, three address lines, details text, contact
 * person, email and mobile, country, state, city, pin and logo. They also hold an owning user id,
 * a status and comments. All seventeen fields are strings with no validation, and all are null
 * until set.
 */
package com.vallavio.letushelp.models.organization;

public class OrganizationsDetailModel {
    /**
     * Text, so it matches organizationId in OrganizationBankModel and OrganizationDocumentModel
     * without conversion, while OrganizationModel keeps the same id as an int.
     */
    private String organizationId;
    private String organizationName;
    private String organizationAddress1;
    private String organizationAddress2;
    private String organizationAddress3;
    private String organizationDetails;
    private String contactPerson;
    private String contactEmail;
    private String contactMob;
    private String organizationCountry;
    private String organizationState;
    private String organizationCity;
    /**
     * Named pin here, where the cause models use pincode. It is kept as text, so a leading zero
     * survives.
     */
    private String organizationPin;
    private String organizationUserId;
    private String organizationStatus;
    /**
     * Holds whatever string was set; nothing here loads, resolves or checks it.
     */
    private String organizationLogo;
    private String comments;

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationAddress1() {
        return organizationAddress1;
    }

    public void setOrganizationAddress1(String organizationAddress1) {
        this.organizationAddress1 = organizationAddress1;
    }

    public String getOrganizationAddress2() {
        return organizationAddress2;
    }

    public void setOrganizationAddress2(String organizationAddress2) {
        this.organizationAddress2 = organizationAddress2;
    }

    public String getOrganizationAddress3() {
        return organizationAddress3;
    }

    public void setOrganizationAddress3(String organizationAddress3) {
        this.organizationAddress3 = organizationAddress3;
    }

    public String getOrganizationDetails() {
        return organizationDetails;
    }

    public void setOrganizationDetails(String organizationDetails) {
        this.organizationDetails = organizationDetails;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactMob() {
        return contactMob;
    }

    public void setContactMob(String contactMob) {
        this.contactMob = contactMob;
    }

    public String getOrganizationCountry() {
        return organizationCountry;
    }

    public void setOrganizationCountry(String organizationCountry) {
        this.organizationCountry = organizationCountry;
    }

    public String getOrganizationState() {
        return organizationState;
    }

    public void setOrganizationState(String organizationState) {
        this.organizationState = organizationState;
    }

    public String getOrganizationCity() {
        return organizationCity;
    }

    public void setOrganizationCity(String organizationCity) {
        this.organizationCity = organizationCity;
    }

    public String getOrganizationPin() {
        return organizationPin;
    }

    public void setOrganizationPin(String organizationPin) {
        this.organizationPin = organizationPin;
    }

    /**
     * The user id, status and comments are set-only, so code holding this object cannot read them
     * back through it.
     */
    public void setOrganizationUserId(String organizationUserId) {
        this.organizationUserId = organizationUserId;
    }

    public void setOrganizationStatus(String organizationStatus) {
        this.organizationStatus = organizationStatus;
    }

    public String getOrganizationLogo() {
        return organizationLogo;
    }

    public void setOrganizationLogo(String organizationLogo) {
        this.organizationLogo = organizationLogo;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
