/*
 * Names the app's screens as constants, each paired with a lowercase string label held in value;
 * fragments such as EditProfileFragment hand these constants to their host activity through their
 * listener interfaces.
 */
package com.vallavio.letushelp.enums;

public enum FragmentEnum {
    LOGIN("login"), OTP("otp"), PIN("pin"), FORGOT_PASSWORD("forgot_password"), PASSWORD_RESET_SUCCESS("password_reset_success"), SIGN_UP("sign_up"), SIGN_UP_SUCCESS("sign_up_success"), DASHBOARD("dashboard"), ORGANIZATIONS("organizations"), ORGANIZATION_DETAILS("organization_details"), SUGGEST_AN_ORGANIZATION("suggest_an_organization"), LIST_A_CAUSE("list_a_cause"), LIST_CAUSES("list_causes"), CAUSE_DETAILS("cause_details"), ABOUT("about"), CHANGE_PASSWORD("change_password"), PROFILE("profile"), EDIT_PROFILE("edit profile");

    private String value;

    FragmentEnum(String val) {
        value = val;
    }

}
