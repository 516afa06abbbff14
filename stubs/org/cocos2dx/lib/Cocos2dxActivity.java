// Stand-in for the Cocos2d-x engine's activity: no engine here. It builds the frame that the app's views go in,
// with the engine's view as child 0.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ViewFlipper;

public class Cocos2dxActivity extends Activity {
    protected ViewFlipper mFrameLayout0;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mFrameLayout0 = new ViewFlipper(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout0.addView(mGLSurfaceView);
        setContentView(mFrameLayout0);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
