// Stand-in for Java Web Start's javax.jnlp.ServiceManager, not the real thing: it hands out
// BasicService and PersistenceService; the applet host sets the code base.
package javax.jnlp;

import java.net.URL;

public class ServiceManager {
	public static URL s_codeBase;

	public static Object lookup(String name) throws UnavailableServiceException {
		if ("javax.jnlp.BasicService".equals(name) && s_codeBase != null) return new BasicService(s_codeBase);
		if ("javax.jnlp.PersistenceService".equals(name)) return new PersistenceService();
		throw new UnavailableServiceException(name);
	}
}
