/*
 * Plain data holder for one taxi agent's profile: identity, group, taxi type index and number,
 * enable flags for status, print and ads, created and modified times, image link, last position,
 * mail and phone. AgentActivity gets instances from Firebase through getValue(Agent.class) and
 * reads them with the getters, while addDetail sets every field in one call.
 */
package com.beltato.portable.taximeter;

class Agent {
    private String userId;
    private String name;
    private String group;
    /**
     * Index of the taxi type; AgentActivity passes it straight to the taxi type spinner as the
     * selected position, so it must be a valid index there.
     */
    private int type;
    private boolean status;
    private boolean print;
    private boolean ads;
    private long created;
    /**
     * AgentActivity writes modified as milliseconds taken from Calendar at save time.
     */
    private long modified;
    private String taxiNumber;
    private String imageUrl;
    private double latitude;
    private double longitude;
    private String mail;
    /**
     * Held as a number, so any leading zeros of a phone number are not kept and it is shown as
     * plain digits.
     */
    private long phone;

    public void addDetail(String userId, String name, String group, int type, boolean status, boolean print, boolean ads, long created,
                   long modified, String taxiNumber, String imageUrl, double latitude, double longitude, String mail, long phone) {
        this.userId = userId;
        this.name = name;
        this.group = group;
        this.type = type;
        this.status = status;
        this.print = print;
        this.ads = ads;
        this.created = created;
        this.modified = modified;
        this.taxiNumber = taxiNumber;
        this.imageUrl = imageUrl;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mail = mail;
        this.phone = phone;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public boolean isStatus() {
        return this.status;
    }

    public long getCreated() {
        return this.created;
    }

    public long getModified() {
        return this.modified;
    }

    public String getTaxiNumber() {
        return this.taxiNumber;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Takes a boxed Double; a null argument throws NullPointerException when it is unboxed into
     * the primitive field.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMail() {
        return this.mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public long getPhone() {
        return this.phone;
    }

    public void setPhone(long phone) {
        this.phone = phone;
    }

    public boolean isPrint() {
        return this.print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public String getGroup() {
        return this.group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isAds() {
        return this.ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }
}
