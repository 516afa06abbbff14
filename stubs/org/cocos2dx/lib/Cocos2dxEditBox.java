// Stand-in for the Cocos2d-x engine's edit box: it keeps the screen size that it is given.
package org.cocos2dx.lib;

public class Cocos2dxEditBox {
    static boolean includeSystemNavigationBar;
    static int width, height;

    public static void setSize(boolean includeNavigationBar, int w, int h) {
        includeSystemNavigationBar = includeNavigationBar;
        width = w;
        height = h;
    }
}
