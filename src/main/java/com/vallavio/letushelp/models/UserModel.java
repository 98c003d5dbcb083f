/*
 * Plain holder for one user's fields, filled through setters; ProfileFragment reads the name,
 * email, mobile, address and user type from it.
 */
package com.vallavio.letushelp.models;

public class UserModel {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    /**
     * String fields stay null until set, and nothing here checks or trims them.
     */
    private String name;
    private String email;
    private String address;
    /**
     * ProfileFragment compares this with "organisation" to decide whether to offer organisation
     * editing.
     */
    private String userType;
    private String userMob;
    private String userStatus;
    private String createdAt;
    private String updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserMob() {
        return userMob;
    }

    public void setUserMob(String userMob) {
        this.userMob = userMob;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
