// Stand-in for the WeChat SDK's API factory.
package com.b.a.b.b;

import android.content.Context;

public class e {
    public static b a(Context context, String appId, boolean checkSignature) {
        return new b();
    }
}
