/*
 * String annotations checked by lint limit page and ad-name parameters to the listed values;
 * SOURCE retention leaves nothing at run time.
 */
package com.fenledex.vpn.datareport;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The page and ad names that reports carry.
 */
public class Fields {

    @StringDef({"Main", "VIP"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Page {
    }

    @StringDef({"ad_vip_page", "ad_dialog_quit", "ad_dialog_disconnect", "ad_dialog_connect_fail"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ADName {
    }
}
