/*
 * Overrides getRequest to return the stored payload; the no-argument constructor lets Gson build
 * the object from JSON.
 */
package com.mobie.lib_tool.bean;

/**
 * A request envelope; below protocol 3 the request is the inner object's JSON string.
 */
public class CmdRequestInfo extends CmdInfo {

    private Object request;

    public CmdRequestInfo() {
    }

    public CmdRequestInfo(String cmd, Object request) {
        this.cmd = cmd;
        this.request = request;
    }

    @Override
    public Object getRequest() {
        return request;
    }
}
