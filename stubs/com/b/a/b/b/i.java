// Stand-in for the WeChat SDK: a web page to share (a_4: its url).
package com.b.a.b.b;

public class i implements f {
    public String a_4;
}
