/*
 * Subclasses hold the payload; getRequest returns null unless a subclass overrides it.
 */
package com.mobie.lib_tool.bean;

/**
 * Command envelope on the wire: {"cmd": ..., "request": ...} or {"cmd": ..., "response": ...}.
 */
public abstract class CmdInfo {

    public String cmd;

    public Object getRequest() {
        return null;
    }
}
