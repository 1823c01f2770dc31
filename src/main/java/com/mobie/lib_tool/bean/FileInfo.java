/*
 * The constructors set only name, path, state, type and, with the longer one, fileID. size,
 * sizeDesc, time and checked keep their defaults until their setters are called.
 */
package com.mobie.lib_tool.bean;

import java.io.Serializable;

/**
 * A local or transferred file. Travels as a Serializable intent extra and inside stored history records.
 * type: 0 received, 1 sent. state: 2 sending, 3 sent, 4 send failed, 5 receiving, 6 received, 7 receive failed.
 */
public class FileInfo implements Serializable {

    /**
     * Fixed so that history records written earlier still deserialize after compatible changes to
     * the fields.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String filePath;
    private long size;
    /**
     * Display text for the size, set separately; setSize does not update it.
     */
    private String sizeDesc;
    private int state;
    private int type;
    /**
     * Has no setter, so it can only be given through the five-argument constructor; otherwise it
     * stays 0.
     */
    private long fileID;
    private String time;
    /**
     * Selection flag, false on every new instance; it is not transient, so it is serialized with
     * the other fields.
     */
    private boolean checked;

    public FileInfo() {
    }

    public FileInfo(String name, String filePath, int state, int type) {
        this.name = name;
        this.filePath = filePath;
        this.state = state;
        this.type = type;
    }

    public FileInfo(String name, String filePath, int state, int type, long fileID) {
        this(name, filePath, state, type);
        this.fileID = fileID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeDesc() {
        return sizeDesc;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFileID() {
        return fileID;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
