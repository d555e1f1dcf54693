package ep.clients;

import java.applet.Applet;
import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class Helper {

	/**
	 * Order matters: the page function returns "|"-separated color codes, the first stored as
	 * bgcolor and the second as fgcolor.
	 */
	static String colorKeys[] = new String[] { "bgcolor", "fgcolor" };
	/**
	 * returns a string representation of the given exception
	 * @param aT throwable
	 * @return a string representation of the given throwable, containing the stack trace
	 */
	public static String throwable2String(Throwable aT) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		aT.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Expects decimal "r,g,b", e.g. "255,128,0". Extra tokens are ignored. A missing token, a
	 * non-number or a component outside 0..255 (which Color rejects) gives null.
	 */
	static Color parseColorCode(String color) {
		try {
			StringTokenizer st = new StringTokenizer(color, ",");
			int red = Integer.parseInt(st.nextToken());
			int green = Integer.parseInt(st.nextToken());
			int blue = Integer.parseInt(st.nextToken());
			return new Color(red, green, blue);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Call a javascript function in the page
	 * @param applet the applet
	 * @param functionName the name of the function to call
	 * @param params the parameters of the function
	 * @return the result object
	 */
	public static Object callJSFunc(Applet applet, String functionName,
			Object[] params) {
		try {
			JSObject jso = JSObject.getWindow(applet);
			return jso.call(functionName, params);
		} catch (JSException e) {
			return null;
		}
	}
	
	/**
	 * Get colors of the hosting html page.
	 * @param applet the applet object
	 * @param functionName the name of the javscript function (optional)
	 * @return map containing the colors as Color objects
	 */
	public static Map<String, Color> getPageColors(Applet applet, String functionName) {
		Map<String, Color> ret = new HashMap<String, Color>();

		if( functionName == null )
			functionName = "getAppletColors" ;
		
		// Called with no arguments. A JSException or a non-string result leaves the map empty.
		Object obj = callJSFunc(applet, functionName, null);
		if (obj == null) {
			return ret;
		} else if (!(obj instanceof String)) {
			return ret;
		}

		String colorCodes = (String) obj;
		StringTokenizer st = new StringTokenizer(colorCodes, "|");
		Color bgcolor = null;
		Color fgcolor = null;
		// If the string has fewer than two codes, nextToken throws and the catch keeps what was
		// already parsed, e.g. "0,0,0" alone yields only bgcolor. An unparseable code skips its
		// key, but the next code still goes to the next key.
		try {
			for (int i = 0; i < colorKeys.length; i++) {
				String colorcode = st.nextToken();
				Color color = parseColorCode(colorcode);
				if (color != null)
					ret.put(colorKeys[i], color);
			}
		} catch (Throwable t) {
		}
		return ret;
	}

	/**
	 * returns an URL decoded encoded value
	 * @param encoded the original, encoded string
	 * @return the decoded value of 'encoded'
	 */
	public static String URLDecode(String encoded) {
		try {
			// Every JVM must support ISO-8859-1, so the catch is not expected to run. '+' decodes
			// to a space.
			return URLDecoder.decode(encoded, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(
					"Default encoding \"ISO-8859-1\" not implemented!!!");
		}
	}

	/**
	 * writes the given content to the given local file
	 * @param aFile the local file to write
	 * @param aContent the contents of the file to write
	 * @throws UnavailableServiceException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void writeTextFileJNLP(URL aFile, String aContent)
			throws UnavailableServiceException, FileNotFoundException,
			IOException {
		final String SERVICE_NAME = "javax.jnlp.PersistenceService";
		PersistenceService ps = (PersistenceService) ServiceManager
				.lookup(SERVICE_NAME);

		// create file with a maximum size, or return existing FileContents if
		// exists
		try {
			// create throws IOException when the entry already exists. Ignoring it lets an
			// existing entry be reused, with its size limited to 1000000 bytes.
			ps.create(aFile, 1000000);
		} catch (IOException ioe)// ignore
		{
		}
		// Get the FileContents to the file
		FileContents fc = ps.get(aFile);
		OutputStream fos = fc.getOutputStream(true); // if true, allows
														// overwriting
		OutputStreamWriter out = new OutputStreamWriter(fos, "ISO-8859-1");
		out.write(aContent);
		out.close();
	}

	/**
	 * reads the contents of the given text file
	 * @param aURL the URL of the file to read
	 * @return a string of the file contents
	 * @throws UnavailableServiceException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String readTextFileJNLP(URL aURL)
			throws UnavailableServiceException, FileNotFoundException,
			IOException {
		final String SERVICE_NAME = "javax.jnlp.PersistenceService";
		PersistenceService ps = (PersistenceService) ServiceManager
				.lookup(SERVICE_NAME);

		// Get the FileContents to the file
		FileContents fc = ps.get(aURL);
		InputStream is = fc.getInputStream();
		byte[] c = new byte[1024];
		int bytesRead = 0;
		StringBuffer contents = new StringBuffer();
		// ISO-8859-1 maps each byte to exactly one char, so decoding each 1024-byte chunk
		// separately never splits a character.
		while (-1 != (bytesRead = is.read(c))) {
			String str = new String(c, 0, bytesRead, "ISO-8859-1");
			contents.append(str);
		}
		String ret = contents.toString();
		is.close();
		return ret;
	}

}
