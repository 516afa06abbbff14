// Stand-in for the WeChat SDK: sending a message.
package com.b.a.b.b;

public class d {
    // the send request: b the message, c the scene
    public static class a extends com.b.a.b.b.a {
        public h b;
        public int c;
    }
}
