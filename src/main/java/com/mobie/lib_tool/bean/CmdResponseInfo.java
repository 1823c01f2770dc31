/*
 * Keeps its payload in response and does not override getRequest, so getRequest on it returns
 * null.
 */
package com.mobie.lib_tool.bean;

/**
 * A response envelope; below protocol 3 the response is the inner object's JSON string.
 */
public class CmdResponseInfo extends CmdInfo {

    private Object response;

    public CmdResponseInfo() {
    }

    public CmdResponseInfo(String cmd, Object response) {
        this.cmd = cmd;
        this.response = response;
    }
}
