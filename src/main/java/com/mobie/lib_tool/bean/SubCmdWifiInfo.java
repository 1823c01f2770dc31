/*
 * Has no constructor or setters; Gson fills id and path from the JSON keys with the same names.
 */
package com.mobie.lib_tool.bean;

/**
 * PUSH/PULL order from a PC, made by Gson only.
 */
public class SubCmdWifiInfo {

    private String id;
    private String path;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
