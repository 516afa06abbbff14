// Stand-in for the WeChat SDK's API, as on a phone without WeChat: it keeps the app id that it registered and the
// requests that it was sent, and answers that WeChat did not take them.
package com.b.a.b.b;

import java.util.ArrayList;
import java.util.List;

public class b {
    public String registeredAppId;
    public final List<a> sent = new ArrayList<>();

    public boolean a(String appId) {
        registeredAppId = appId;
        return false;
    }

    public boolean a(a request) {
        sent.add(request);
        return false;
    }
}
