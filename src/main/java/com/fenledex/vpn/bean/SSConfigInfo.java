package com.fenledex.vpn.bean;

/**
 * One server of the config server's list, read by Gson.
 */
public class SSConfigInfo {
    public String country;
    public String ccode;
}
