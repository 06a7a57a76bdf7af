// Stand-in for the Mobvista ad SDK, which is not served: holds the one flag the app sets.
package com.mobvista.msdk;

public class MobVistaConstans {
    public static boolean NATIVE_SHOW_LOADINGPAGER;
}
