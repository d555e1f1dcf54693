// Stand-in for the browser plug-in's netscape.javascript.JSException, not the real thing.
package netscape.javascript;

public class JSException extends RuntimeException {
	public JSException(String message) {
		super(message);
	}
}
