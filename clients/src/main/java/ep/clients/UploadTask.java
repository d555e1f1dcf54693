/*
 * Sends a multipart POST in the background: the file field "cFile" first, then the paired name and
 * value fields, to a URL given as a string. Redirects are followed by hand, up to ten, re-sending
 * the whole body each time. It returns the trimmed response text after a "FILE:" prefix, or null.
 * Progress is reported in steps of 0, 10, 90 and 100. Any exception is logged to the debug frame
 * and also yields null.
 */
package ep.clients;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingWorker;

public class UploadTask extends SwingWorker<String, Void> {
	String m_url;
	String m_fileName;
	DebugFrame m_debug;
	/**
	 * These two lists are parallel, with index i pairing a name and a value; both stay null with
	 * the three-argument constructor, so only the file is sent.
	 */
	List<String> m_paramNames = null;
	List<String> m_paramValues = null;

	public UploadTask(String url, String fileName, DebugFrame debugFrame,
			List<String> paramNames, List<String> paramValues) {
		m_url = url;
		m_fileName = fileName;
		m_debug = debugFrame;
		m_paramNames = paramNames;
		m_paramValues = paramValues;
	}

	public UploadTask(String url, String fileName, DebugFrame debugFrame) {
		m_url = url;
		m_fileName = fileName;
		m_debug = debugFrame;
	}

	/**
	 * Copies every property as a request header onto a fresh connection; it runs again on each
	 * redirect, so Content-Type is set on every attempt.
	 */
	private static HttpURLConnection getConnection(URL url,
			Properties requestProperties) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		if (requestProperties != null) {
			for (Enumeration<?> keyEnum = requestProperties.propertyNames(); keyEnum
					.hasMoreElements();) {
				String key = (String) keyEnum.nextElement();
				conn.setRequestProperty(key,
						requestProperties.getProperty(key));
			}
		}

		return conn;
	}

	@Override
	protected String doInBackground() throws Exception {
		setProgress(0);

		m_debug.append("UploadTask:doInBackground runs");
		System.out.println("UploadTask:doInBackground runs");

		// multipart part
		// 1. first add file to the request
		MultipartRequest multipart = new MultipartRequest();
		multipart.addParam("cFile", m_fileName, 1);

		// 2. now add other parameters
		if (m_paramNames != null && m_paramValues != null) {
			// Pairs are taken only up to the shorter list's length, and a pair with a null name or
			// value is skipped.
			for (int i = 0; i < Math.min(m_paramNames.size(),
					m_paramValues.size()); i++) {
				String name = m_paramNames.get(i);
				String value = m_paramValues.get(i);

				if (name != null && value != null) {
					multipart.addParam(name, value, 0);
					m_debug.append("multi param added, name:" + name
							+ " ,value:" + value);
				}
			}
		}
		setProgress(10);

		// network part //
		URL url = new URL(m_url);
		String readSoFar = "";
		int redirections = 0;

		HttpURLConnection conn = null;
		try {
			Properties reqProps = new Properties();
			reqProps.setProperty("Content-Type",
					multipart.getContentType());

			do {
				conn = getConnection(url, reqProps);

				int responseCode;
				String location;

				try {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// In fixed-length streaming mode HttpURLConnection cannot replay the body for
					// a redirect and throws HttpRetryException instead, which the catch below
					// turns into a response code and a location.
					conn.setFixedLengthStreamingMode(multipart.getBodyLength());

					OutputStream output = conn.getOutputStream();

					multipart.writeMultipartBodyTo(output);
					output.close();

					setProgress(90);

					responseCode = conn.getResponseCode();

					location = conn.getHeaderField("Location");
				} catch (HttpRetryException e2) {
					responseCode = e2.responseCode();
					location = e2.getLocation();
					m_debug.append("UploadTask redirect location:" + location);
				}

				// Any 3xx response with a Location header restarts the loop; for example, 302 /
				// 100 == 3.
				if ((responseCode / 100 == 3) && (location != null)) {
					conn.disconnect();
					redirections += 1;

					if (location.startsWith("http://")
							|| location.startsWith("https://")) {
						url = new URL(location);
					} else {
						url = new URL(url, location);
					}
					continue;
				}
				break;
			} while (redirections < 10);

			// The loop exits when the tenth redirect has been counted, so ten redirects in a row
			// throw even if the next response would have been final.
			if (redirections >= 10) {
				throw new ProtocolException(
						"Server redirected too many times (" + redirections
								+ ")");
			} else if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 code is only logged; for error codes getInputStream then throws, and
				// the catch returns null.
				m_debug.append("HTTP request returned "
						+ conn.getResponseCode() + " response code for " + url);
			}

			InputStream connInput = conn.getInputStream();
			byte[] buf = new byte[1024];

			int nRead = 0;
			while ((nRead = connInput.read(buf)) > 0) {
				// ISO-8859-1 maps each byte to exactly one char, so splitting the body into
				// 1024-byte chunks cannot break a character.
				readSoFar += new String(buf, 0, nRead, "ISO-8859-1");
			}

			connInput.close();
			setProgress(100);
		} catch (Throwable t) {
			m_debug.append("Bu - An exception has been caught while requesting "
					+ url + ": " + Helper.throwable2String(t));
			// The finally block still disconnects the connection after this early return.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		readSoFar = readSoFar.trim();
		System.out.println("response:" + readSoFar);

		String returnedValue;
		// For example, "FILE:abc" gives "abc", and any other response gives null.
		if (readSoFar.startsWith("FILE:")) {
			returnedValue = readSoFar.substring(5);
		} else {
			returnedValue = null;
		}
		return returnedValue;
	}

}
