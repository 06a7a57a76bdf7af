/*
 * Holds the three display strings of one VIP plan; the constructor sets all three together.
 */
package com.fenledex.vpn.bean;

public class VipBean {
    public String price;
    public String traffic;
    public String period;

    public VipBean(String price, String traffic, String period) {
        this.price = price;
        this.traffic = traffic;
        this.period = period;
    }
}
