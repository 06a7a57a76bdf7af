// Stand-in for the Mobvista ad SDK, which is not served: keeps the init config and the preload
// parameters; there is nothing to fetch.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private Map<String, String> config;
    private Context context;
    private Map<String, Object> preloadParams;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = config;
        this.context = context;
    }

    public void preload(Map<String, Object> params) {
        this.preloadParams = params;
    }
}
