// Stand-in for the Mobvista ad SDK, which is not served: a campaign with text only; no images
// can be had here, so the drawables are null and the image URLs empty.
package com.mobvista.msdk.out;

import android.graphics.drawable.Drawable;

public class Campaign {
    private final String appName;
    private final String appDesc;
    private final String packageName;
    public String adCall;

    public Campaign(String appName, String appDesc, String adCall, String packageName) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIconDrawable() {
        return null;
    }

    public Drawable getBigDrawable() {
        return null;
    }

    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }
}
