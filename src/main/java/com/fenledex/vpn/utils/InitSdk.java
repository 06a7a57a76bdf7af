/*
 * Holds an empty initActivity hook that does nothing when called.
 */
package com.fenledex.vpn.utils;

public class InitSdk {

    public static void initActivity() {
    }
}
