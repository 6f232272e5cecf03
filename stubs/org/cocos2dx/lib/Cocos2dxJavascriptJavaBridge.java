package org.cocos2dx.lib;

/** Stand-in for the cocos2d-x JS bridge: it prints the JS it would evaluate. */
public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String js) {
        System.out.println("JS <- " + js);
        return 0;
    }
}
