// Stand-in for the WeChat SDK: sign-in.
package com.b.a.b.b;

public class c {
    // the sign-in request: b the scope, c the state
    public static class a extends com.b.a.b.b.a {
        public String b;
        public String c;
    }
}
