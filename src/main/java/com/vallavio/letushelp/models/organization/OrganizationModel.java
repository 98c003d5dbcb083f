/*
 * Carries the short form of an organisation shown in a list: id, name, contact person and mobile,
 * city, state and logo. Each field has a plain getter and setter with no checks; the strings start
 * null and the id starts at 0.
 */
package com.vallavio.letushelp.models.organization;

public class OrganizationModel {
    /**
     * An int here, while OrganizationsDetailModel, OrganizationBankModel and
     * OrganizationDocumentModel keep the organisation id as a string, so moving a value between
     * them needs a conversion.
     */
    private int organizationId;
    private String organizationName;
    private String contactPerson;
    private String contactMob;
    private String organizationCity;
    private String organizationState;
    /**
     * Stored as the text given; nothing here loads, resolves or checks it.
     */
    private String organizationLogo;

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactMob() {
        return contactMob;
    }

    public void setContactMob(String contactMob) {
        this.contactMob = contactMob;
    }

    public String getOrganizationCity() {
        return organizationCity;
    }

    public void setOrganizationCity(String organizationCity) {
        this.organizationCity = organizationCity;
    }

    public String getOrganizationState() {
        return organizationState;
    }

    public void setOrganizationState(String organizationState) {
        this.organizationState = organizationState;
    }

    public String getOrganizationLogo() {
        return organizationLogo;
    }

    public void setOrganizationLogo(String organizationLogo) {
        this.organizationLogo = organizationLogo;
    }
}
