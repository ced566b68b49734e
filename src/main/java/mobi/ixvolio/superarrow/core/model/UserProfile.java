/*
 * Holds the signed-in account's fields as plain properties and exposes only the id, username and
 * token through IUserInfo. Each field starts at Java's default value, except the phone-display
 * string and the social list. Their setters also replace null with an empty value, so their
 * getters never return null.
 */
package mobi.ixvolio.superarrow.core.model;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.superarrow.Interface.IUserInfo;

/**
 * The signed-in account as the server describes it. show_tel and the social list are never null.
 */
public class UserProfile implements IUserInfo {
    private long id;
    private String username;
    private String userToken;
    private String avatarUrl;
    private String code;
    private String birthday;
    private String name;
    private String email;
    private String telNumber;
    private String personalIdentity;
    /**
     * Kept as a raw int. AccountGender's codes 0 to 3 are the ints that IUser.updateUserProfile
     * deals in.
     */
    private int gender;
    private int provider;
    private long lastSigninTime;
    private boolean allowUpdateLoginAccount;
    private boolean canUpdateUsername;
    private boolean requireInitPassword;
    private String show_tel = "";
    private List<Integer> socialConnected = new ArrayList<>();

    /**
     * getId, getUsername and getUserToken are the fields that IUserInfo exposes, and
     * SuperArrow.getUserInfo hands this profile to the game through that interface.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getUserToken() {
        return userToken;
    }

    /**
     * PushUtil sends this token as the user_token query parameter when it registers or unregisters
     * push.
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getPersonalIdentity() {
        return personalIdentity;
    }

    public void setPersonalIdentity(String personalIdentity) {
        this.personalIdentity = personalIdentity;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public void setLastSigninTime(long lastSigninTime) {
        this.lastSigninTime = lastSigninTime;
    }

    public void setAllowUpdateLoginAccount(boolean allowUpdateLoginAccount) {
        this.allowUpdateLoginAccount = allowUpdateLoginAccount;
    }

    public boolean isCanUpdateUsername() {
        return canUpdateUsername;
    }

    public void setCanUpdateUsername(boolean canUpdateUsername) {
        this.canUpdateUsername = canUpdateUsername;
    }

    public boolean isRequireInitPassword() {
        return requireInitPassword;
    }

    public void setRequireInitPassword(boolean requireInitPassword) {
        this.requireInitPassword = requireInitPassword;
    }

    public String show_tel() {
        return show_tel;
    }

    public void setShow_tel(String show_tel) {
        // A null argument is stored as an empty string. Together with the empty starting value,
        // this keeps show_tel() non-null.
        this.show_tel = show_tel == null ? "" : show_tel;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes the profile.
     */
    public List<Integer> getSocialConnected() {
        return socialConnected;
    }

    public void setSocialConnected(List<Integer> socialConnected) {
        // A null list becomes a new empty list. A non-null list is kept by reference, so later
        // changes made by the caller show through getSocialConnected.
        this.socialConnected = socialConnected == null ? new ArrayList<Integer>() : socialConnected;
    }
}
