// Stand-in for the WeChat SDK: what a message carries.
package com.b.a.b.b;

public interface f {
}
