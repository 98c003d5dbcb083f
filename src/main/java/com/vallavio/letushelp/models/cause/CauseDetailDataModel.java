/*
 * Holds one cause's full record as plain mutable fields: name, three address lines, free-text
 * details, contact person, email and mobile, country, state, city and pincode, plus an owning user
 * id, a status and comments. Each field starts null (the id starts at 0) and changes only through
 * its setter. Nothing is validated, so empty or malformed values pass through unchanged.
 */
package com.vallavio.letushelp.models.cause;

public class CauseDetailDataModel {
    /**
     * A numeric key, unlike every other field; an unset record reads 0 here.
     */
    private int id;
    private String causeName;
    private String causeAddress1;
    private String causeAddress2;
    private String causeAddress3;
    private String causeDetails;
    private String contactPerson;
    private String contactEmail;
    /**
     * The mobile number is kept as text, so leading zeros or a "+" prefix survive.
     */
    private String contactMob;
    private String causeCountry;
    private String causeState;
    private String causeCity;
    /**
     * Kept as text rather than a number, so a pincode with a leading zero keeps it.
     */
    private String causePincode;
    private String causeUserId;
    private String causeStatus;
    private String comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCauseName() {
        return causeName;
    }

    public void setCauseName(String causeName) {
        this.causeName = causeName;
    }

    public String getCauseAddress1() {
        return causeAddress1;
    }

    public void setCauseAddress1(String causeAddress1) {
        this.causeAddress1 = causeAddress1;
    }

    public String getCauseAddress2() {
        return causeAddress2;
    }

    public void setCauseAddress2(String causeAddress2) {
        this.causeAddress2 = causeAddress2;
    }

    public String getCauseAddress3() {
        return causeAddress3;
    }

    public void setCauseAddress3(String causeAddress3) {
        this.causeAddress3 = causeAddress3;
    }

    public String getCauseDetails() {
        return causeDetails;
    }

    public void setCauseDetails(String causeDetails) {
        this.causeDetails = causeDetails;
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

    public String getCauseCountry() {
        return causeCountry;
    }

    public void setCauseCountry(String causeCountry) {
        this.causeCountry = causeCountry;
    }

    public String getCauseState() {
        return causeState;
    }

    public void setCauseState(String causeState) {
        this.causeState = causeState;
    }

    public String getCauseCity() {
        return causeCity;
    }

    public void setCauseCity(String causeCity) {
        this.causeCity = causeCity;
    }

    public String getCausePincode() {
        return causePincode;
    }

    public void setCausePincode(String causePincode) {
        this.causePincode = causePincode;
    }

    /**
     * The user id, status and comments have setters only, so this class stores them but never
     * hands them back to callers.
     */
    public void setCauseUserId(String causeUserId) {
        this.causeUserId = causeUserId;
    }

    public void setCauseStatus(String causeStatus) {
        this.causeStatus = causeStatus;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
