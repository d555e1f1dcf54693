// Stand-in for the browser plug-in's netscape.javascript.JSObject, not the real thing:
// there is no page, so getWindow always throws JSException.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
	public abstract Object call(String methodName, Object[] args);

	public static JSObject getWindow(Applet applet) {
		throw new JSException("no page holds this applet");
	}
}
