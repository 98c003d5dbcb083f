/*
 * Carries the few cause fields a list row needs: id, cause name, a separate name field, three
 * address lines and a mobile number. Each is a plain field with a getter and setter and no checks,
 * and starts null (the id starts at 0) until set.
 */
package com.vallavio.letushelp.models.cause;

public class CauseListModel {
    private int id;
    private String causeName;
    /**
     * Separate from causeName; the two are stored and returned independently.
     */
    private String name;
    private String causeAddress1;
    private String causeAddress2;
    private String causeAddress3;
    private String contactMob;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getContactMob() {
        return contactMob;
    }

    public void setContactMob(String contactMob) {
        this.contactMob = contactMob;
    }
}
