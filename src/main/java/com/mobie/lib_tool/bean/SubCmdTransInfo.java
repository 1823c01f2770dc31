/*
 * Constructors chain from (subcmd, id), each one adding fields, so the longest sets everything
 * except result and falsePath. Gson reads and writes every field, falsePath included, since none
 * is transient.
 */
package com.mobie.lib_tool.bean;

/**
 * XFER payload. subcmd info/pull/push; type 0 result report, 1 video, 2 image or contact, 3 apk;
 * fileType 1 mp4, 2 mov, 3 3gp, 0 other video; result 0 ok, -1 failed. falsePath is the local temp file.
 */
public class SubCmdTransInfo {

    private String subcmd;
    private long id;
    private int type;
    private int fileType;
    private String name;
    private String path;
    private long size;
    /**
     * Defaults to 0, so a message built without a result reads as success.
     */
    private int result;
    private String falsePath;

    public SubCmdTransInfo() {
    }

    public SubCmdTransInfo(String subcmd, long id) {
        this.subcmd = subcmd;
        this.id = id;
    }

    /**
     * Result shape: type stays 0, which is the result-report type, and fileType and size stay 0.
     */
    public SubCmdTransInfo(String subcmd, long id, String name, String path, int result) {
        this(subcmd, id);
        this.name = name;
        this.path = path;
        this.result = result;
    }

    public SubCmdTransInfo(String subcmd, long id, int type, String name, String path) {
        this(subcmd, id);
        this.type = type;
        this.name = name;
        this.path = path;
    }

    public SubCmdTransInfo(String subcmd, long id, int type, String name, String path, long size) {
        this(subcmd, id, type, name, path);
        this.size = size;
    }

    /**
     * Example: ("push", 5, 1, 1, "a.mp4", path, 1024) gives type 1 video, fileType 1 mp4 and size
     * 1024. name and path pass through unchanged.
     */
    public SubCmdTransInfo(String subcmd, long id, int type, int fileType, String name, String path, long size) {
        this(subcmd, id, type, name, path, size);
        this.fileType = fileType;
    }

    public String getSubcmd() {
        return subcmd;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public int getResult() {
        return result;
    }

    public String getFalsePath() {
        return falsePath;
    }

    public void setFalsePath(String falsePath) {
        this.falsePath = falsePath;
    }
}
