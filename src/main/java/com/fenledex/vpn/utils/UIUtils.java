/*
 * Converts dp to pixels, rounding half up: 10 dp at density 1.5 gives 15.
 */
package com.fenledex.vpn.utils;

import com.fenledex.vpn.APP;

public class UIUtils {

    public static int dp2px(int dp) {
        return (int) (dp * APP.mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
