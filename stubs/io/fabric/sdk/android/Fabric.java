// Stand-in for io.fabric.sdk.android.Fabric: keeps the kits it is given; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(kits.clone());
        return instance;
    }
}
