// Stand-in for the WeChat SDK: the type that its requests share (a_4: the transaction).
package com.b.a.b.b;

public abstract class a {
    public String a_4;
}
