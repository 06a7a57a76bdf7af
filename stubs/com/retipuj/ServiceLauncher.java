// Stand-in for the retipuj ServiceLauncher library, which is not served: starts the service
// named by the given intent.
package com.retipuj;

import android.content.Context;
import android.content.Intent;

public class ServiceLauncher {
    private final Context context;
    private final Intent intent;

    public ServiceLauncher(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void start() {
        context.startService(intent);
    }
}
