// Stand-in for the browser plug-in's netscape.javascript.JSObject, not the real thing: it plays
// the page. getWindow gives the page's window, whose call prints "call: <name>" (and the
// arguments, when there are any) and answers the system property js.<name>, or null when unset.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public abstract class JSObject {
	public abstract Object call(String methodName, Object[] args);

	public static JSObject getWindow(Applet applet) {
		return new JSObject() {
			public Object call(String methodName, Object[] args) {
				System.out.println("call: " + methodName + (args == null || args.length == 0 ? "" : " " + Arrays.toString(args)));
				return System.getProperty("js." + methodName);
			}
		};
	}
}
