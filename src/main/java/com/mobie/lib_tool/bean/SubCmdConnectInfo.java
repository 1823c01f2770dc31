/*
 * Carries a connect command's payload: a subcommand plus either a token or an integer result, each
 * pair set by its own constructor. Fields a constructor does not take stay null, or 0 for result,
 * and nothing changes them afterwards.
 */
package com.mobie.lib_tool.bean;

/**
 * CONN payload: subcmd open, accept, reject, close or wifi.
 */
public class SubCmdConnectInfo {

    private String subcmd;
    private String token;
    private int result;

    public SubCmdConnectInfo() {
    }

    public SubCmdConnectInfo(String subcmd) {
        this.subcmd = subcmd;
    }

    public SubCmdConnectInfo(String subcmd, String token) {
        this.subcmd = subcmd;
        this.token = token;
    }

    public SubCmdConnectInfo(String subcmd, int result) {
        this.subcmd = subcmd;
        this.result = result;
    }

    public String getSubcmd() {
        return subcmd;
    }

    public String getToken() {
        return token;
    }

    public int getResult() {
        return result;
    }
}
