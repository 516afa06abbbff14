// Stand-in for the WeChat SDK: an image to share.
package com.b.a.b.b;

import android.graphics.Bitmap;

public class g implements f {
    public final Bitmap bitmap;

    public g(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
