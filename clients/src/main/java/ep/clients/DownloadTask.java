/*
 * Copies a URL's content into a temp file on a worker thread and reports progress from 0 to 100;
 * the caller gets the file from get().
 */
package ep.clients;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.swing.SwingWorker;

/** Background task that downloads a URL into a new temp file with the URL's file extension
 */
public class DownloadTask extends SwingWorker<File, Void> {

	String m_url;
	Properties m_requestProperties;

	public DownloadTask(String url, Properties requestProperties) {
		m_url = url;
		m_requestProperties = requestProperties;
	}

	@Override
	protected File doInBackground() throws Exception {
		setProgress(0);
		URL url = new URL(m_url);
		URLConnection conn = url.openConnection();
		// Null properties send no extra headers; otherwise each key becomes one request header.
		if (m_requestProperties != null) {
			for (String key : m_requestProperties.stringPropertyNames()) {
				conn.setRequestProperty(key, m_requestProperties.getProperty(key));
			}
		}
		// The suffix comes from the last dot of the last path segment, e.g. /a/study.v1.zip gives
		// .zip; with no dot the suffix is null and createTempFile uses .tmp.
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		File file = File.createTempFile("download", dot < 0 ? null : name.substring(dot));
		// This is -1 when the server sends no length; progress then stays at 0 until the final
		// setProgress(100).
		long length = conn.getContentLengthLong();
		long done = 0;
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				if (length > 0) setProgress((int) (100 * done / length));
			}
		}
		setProgress(100);
		return file;
	}
}
