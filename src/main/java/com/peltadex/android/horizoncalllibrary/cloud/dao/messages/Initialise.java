/*
 * Holds the payload of an initialisation exchange: the id, user extension and terminal id, a page
 * number and total pages, a position as two floats, permissions, a segment types value, brand and
 * signature strings, lists of conversations and contacts, a push token, a cert key, and language
 * and version strings. The constructor passes the Initialisation message type to MessageBase.
 * Every field is reached through a plain getter and setter, and the list setters store the
 * caller's list as is. equals, hashCode and toString each cover all nineteen fields, so any change
 * to the field set has to be mirrored in all three.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

import com.peltadex.android.horizoncalllibrary.cloud.dao.ApplicationPermissions;

import java.util.List;

public class Initialise extends MessageBase {
    /**
     * Boxed, so null is a valid state that equals and hashCode treat as a value of its own; the
     * same holds for userExt and segmentTypes.
     */
    private Long id;
    /**
     * Primitive counters that read 0 until set; equals compares them directly.
     */
    private int pageNumber;
    private int totalPages;
    private Long userExt;
    private String terminalId;
    /**
     * Float fields read 0.0 until set; equals compares them with Float.compare, so NaN matches NaN
     * but 0.0f and -0.0f do not.
     */
    private float longitude;
    private float lattitude;

    private ApplicationPermissions permissions;
    private Long segmentTypes;
    
    private String brand;
    private String signature;
    /**
     * The list setters keep the given list itself, so later changes the caller makes to it show up
     * here and in equals and hashCode.
     */
    private List<Conversation> conversations;
    /**
     * Contact defines no equals of its own, so two contact lists compare equal only when they hold
     * the same Contact instances in the same order.
     */
    private List<Contact> contacts;
    private String pushToken;
    private String certKey;
    
    private String language;
    private String protocolVersion;
    private String appVersion;

    private String geName;
    
    /**
     * Passes the Initialisation type up to MessageBase; every other field keeps its Java default
     * until set.
     */
    public Initialise() {
        super(WebMessageType.Initialisation);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getCertKey() {
        return certKey;
    }
    
    public List<Contact> getContacts() {
        return contacts;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public String getGeName() {
        return geName;
    }
    
    public Long getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public float getLattitude() {
        return lattitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public ApplicationPermissions getPermissions() {
        return permissions;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getPushToken() {
        return pushToken;
    }

    public Long getSegmentTypes() {
        return segmentTypes;
    }
    
    public String getSignature() {
        return signature;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public Long getUserExt() {
        return userExt;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCertKey(String certKey) {
        this.certKey = certKey;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }

    public void setGeName(String geName) {
        this.geName = geName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLattitude(float lattitude) {
        this.lattitude = lattitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPermissions(ApplicationPermissions permissions) {
        this.permissions = permissions;
    }


    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setSegmentTypes(Long segmentTypes) {
        this.segmentTypes = segmentTypes;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setUserExt(Long userExt) {
        this.userExt = userExt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Initialise that = (Initialise) o;

        if (pageNumber != that.pageNumber) return false;
        if (totalPages != that.totalPages) return false;
        // Primitives are compared first, then boxed and reference fields null-safely; the order
        // only affects how soon a mismatch returns.
        if (Float.compare(that.longitude, longitude) != 0) return false;
        if (Float.compare(that.lattitude, lattitude) != 0) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (userExt != null ? !userExt.equals(that.userExt) : that.userExt != null) return false;
        if (terminalId != null ? !terminalId.equals(that.terminalId) : that.terminalId != null)
            return false;
        // permissions is compared by reference with !=, not with equals.
        if (permissions != that.permissions) return false;
        if (segmentTypes != null ? !segmentTypes.equals(that.segmentTypes) : that.segmentTypes != null)
            return false;
        if (brand != null ? !brand.equals(that.brand) : that.brand != null) return false;
        if (signature != null ? !signature.equals(that.signature) : that.signature != null)
            return false;
        if (conversations != null ? !conversations.equals(that.conversations) : that.conversations != null)
            return false;
        if (contacts != null ? !contacts.equals(that.contacts) : that.contacts != null)
            return false;
        if (pushToken != null ? !pushToken.equals(that.pushToken) : that.pushToken != null)
            return false;
        if (certKey != null ? !certKey.equals(that.certKey) : that.certKey != null)
            return false;
        if (language != null ? !language.equals(that.language) : that.language != null)
            return false;
        if (protocolVersion != null ? !protocolVersion.equals(that.protocolVersion) : that.protocolVersion != null)
            return false;
        if (appVersion != null ? !appVersion.equals(that.appVersion) : that.appVersion != null)
            return false;
        // The last check is folded into the return, which is true only when geName matches
        // null-safely.
        return !(geName != null ? !geName.equals(that.geName) : that.geName != null);

    }

    @Override
    public int hashCode() {
        // Folds each field into an int with multiplier 31 and lets overflow wrap; null references
        // add 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + pageNumber;
        result = 31 * result + totalPages;
        result = 31 * result + (userExt != null ? userExt.hashCode() : 0);
        result = 31 * result + (terminalId != null ? terminalId.hashCode() : 0);
        // -0.0f compares equal to +0.0f with !=, so both zeros hash to 0 here even though equals
        // tells them apart; NaN contributes its canonical bit pattern.
        result = 31 * result + (longitude != +0.0f ? Float.floatToIntBits(longitude) : 0);
        result = 31 * result + (lattitude != +0.0f ? Float.floatToIntBits(lattitude) : 0);
        result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
        result = 31 * result + (segmentTypes != null ? segmentTypes.hashCode() : 0);
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (signature != null ? signature.hashCode() : 0);
        result = 31 * result + (conversations != null ? conversations.hashCode() : 0);
        result = 31 * result + (contacts != null ? contacts.hashCode() : 0);
        result = 31 * result + (pushToken != null ? pushToken.hashCode() : 0);
        result = 31 * result + (certKey != null ? certKey.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (protocolVersion != null ? protocolVersion.hashCode() : 0);
        result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
        result = 31 * result + (geName != null ? geName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, and a null string prints as
        // 'null'. The lists print through their own toString, so each Contact appears as its class
        // name and hash code, since Contact has no toString of its own.
        return "Initialise{" +
                "id=" + id +
                ", pageNumber=" + pageNumber +
                ", totalPages=" + totalPages +
                ", userExt=" + userExt +
                ", terminalId='" + terminalId + '\'' +
                ", longitude=" + longitude +
                ", lattitude=" + lattitude +
                ", permissions=" + permissions +
                ", segmentTypes=" + segmentTypes +
                ", brand='" + brand + '\'' +
                ", signature='" + signature + '\'' +
                ", conversations=" + conversations +
                ", contacts=" + contacts +
                ", pushToken='" + pushToken + '\'' +
                ", certKey='" + certKey + '\'' +
                ", language='" + language + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", geName='" + geName + '\'' +
                '}';
    }
}
