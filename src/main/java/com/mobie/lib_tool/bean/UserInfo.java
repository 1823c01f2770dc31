/*
 * The fields carry underscores because they are the JSON keys, and the getters mirror them, so
 * renaming a field breaks parsing of the server's reply.
 */
package com.mobie.lib_tool.bean;

import java.io.Serializable;

/**
 * The signed-in account as the account server sends it (Gson: field names are the JSON keys).
 * user_id -1 is the logged-out placeholder.
 */
public class UserInfo implements Serializable {

    /**
     * Fixed so a stored instance stays readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private long user_id;
    private String email;
    /**
     * Kept as the int taken from the JSON; its values are not interpreted in this class.
     */
    private int email_valid;
    private String token;
    private String name;
    private String avatar_data;
    /**
     * Kept as the raw string the server sends; nothing here parses it into a time.
     */
    private String expire;

    public UserInfo() {
    }

    /**
     * avatar_data and expire are not set here and stay null until filled by Gson or a setter.
     */
    public UserInfo(long user_id, String email, String token, String name, int email_valid) {
        this.user_id = user_id;
        this.email = email;
        this.token = token;
        this.name = name;
        this.email_valid = email_valid;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmail_valid() {
        return email_valid;
    }

    public void setEmail_valid(int email_valid) {
        this.email_valid = email_valid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_data() {
        return avatar_data;
    }

    public void setAvatar_data(String avatar_data) {
        this.avatar_data = avatar_data;
    }

    public String getExpire() {
        return expire;
    }
}
