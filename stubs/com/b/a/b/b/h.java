// Stand-in for the WeChat SDK: a message (b title, c description, d thumbnail bytes, e what it carries).
package com.b.a.b.b;

public class h {
    public String b;
    public String c;
    public byte[] d;
    public f e;

    public h() {
    }

    public h(f e) {
        this.e = e;
    }
}
