/*
 * STAND-IN: takes the place of the browser's JavaScript bridge, which exists only inside a
 * browser's applet plug-in. It holds just the members that the applets call, and each call to a
 * page function is printed as the page would receive it. The JDK's own netscape.javascript
 * (module jdk.jsobject) has no getWindow, so JVMs that run applet code start with
 * --limit-modules java.se (see README).
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    /** the window of the page that holds the applet */
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /** calls the page's function: prints it, e.g. javascript:Retor('a=b;') */
    public Object call(String methodName, Object[] args) {
        StringBuffer chamada = new StringBuffer("javascript:").append(methodName).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            chamada.append(i > 0 ? ", " : "").append('\'').append(args[i]).append('\'');
        }
        System.out.println(chamada.append(')'));
        return null;
    }
}
