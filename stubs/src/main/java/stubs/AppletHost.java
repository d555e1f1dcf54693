// Stand-in for the browser's Java plug-in, not the real thing: starts an applet in a JFrame.
// Usage: AppletHost <applet class> [name=value ...]. Code base and document base are the
// current folder; showDocument prints the URL to standard out.
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jnlp.ServiceManager;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub, AppletContext {
	Map<String, String> m_params = new HashMap<String, String>();
	URL m_base;

	public static void main(String[] args) throws Exception {
		start(args);
	}

	/** Starts the applet named by args[0] with the name=value parameters that follow. */
	public static Applet start(String... args) throws Exception {
		AppletHost host = new AppletHost();
		for (int i = 1; i < args.length; i++) {
			String[] p = args[i].split("=", 2);
			host.m_params.put(p[0], p.length > 1 ? p[1] : "");
		}
		host.m_base = new File("").getAbsoluteFile().toURI().toURL();
		ServiceManager.s_codeBase = host.m_base;
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		applet.init();
		applet.start();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame(args[0]);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(applet);
			frame.setSize(320, 140);
			frame.setVisible(true);
		});
		return applet;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return m_base; }
	public URL getCodeBase() { return m_base; }
	public String getParameter(String name) { return m_params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { System.out.println("showDocument: " + url); }
	public void showDocument(URL url, String target) { showDocument(url); }
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
