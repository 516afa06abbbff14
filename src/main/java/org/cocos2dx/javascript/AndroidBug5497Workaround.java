/*
 * Resizes the activity's content child to the visible window height on global layouts.
 * assistActivity attaches an instance that the view tree observer keeps alive through its
 * listener. A layout pass only changes anything when the visible height differs from the last one
 * seen.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class AndroidBug5497Workaround {
    private final View child;
    private int usableHeightPrevious;

    static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        child = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // If more than a quarter of the root height is hidden, the child takes the visible height;
        // with 2000 full and 1200 visible it gets 1200, otherwise it spans the full 2000.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : fullHeight;
        child.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
