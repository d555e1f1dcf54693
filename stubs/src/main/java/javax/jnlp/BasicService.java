// Stand-in for Java Web Start's javax.jnlp.BasicService, not the real thing: the code base is
// the one the applet host gives.
package javax.jnlp;

import java.net.URL;

public class BasicService {
	URL m_codeBase;

	BasicService(URL codeBase) {
		m_codeBase = codeBase;
	}

	public URL getCodeBase() {
		return m_codeBase;
	}
}
