// Stand-in for the Cocos2d-x engine's view: no renderer here, so pausing and resuming have nothing to do.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
