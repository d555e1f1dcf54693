// Stand-in for Java Web Start's javax.jnlp.PersistenceService, not the real thing: each entry is
// a file in the folder named by the system property jnlp.dir (default ~/.mellevex-jnlp).
package javax.jnlp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PersistenceService {
	static File file(URL url) {
		String dir = System.getProperty("jnlp.dir", System.getProperty("user.home") + "/.mellevex-jnlp");
		return new File(dir, URLEncoder.encode(url.toString(), StandardCharsets.UTF_8));
	}

	public long create(URL url, long maxSize) throws IOException {
		File f = file(url);
		f.getParentFile().mkdirs();
		if (!f.createNewFile()) throw new IOException("entry exists: " + url);
		return maxSize;
	}

	public FileContents get(URL url) throws IOException {
		File f = file(url);
		if (!f.isFile()) throw new FileNotFoundException("no entry: " + url);
		return new FileContents(f);
	}
}
