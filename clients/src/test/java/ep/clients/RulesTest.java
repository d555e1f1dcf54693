/*
 * Unit checks of MultipartRequest, DownloadTask and ExtractTask that need no server and no GUI.
 */
package ep.clients;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test public void multipartBodyHasExactLengthAndFormat() throws Exception {
		File f = m_tmp.newFile("a.bin");
		Files.writeString(f.toPath(), "xyz");
		MultipartRequest m = new MultipartRequest();
		m.addParam("cFile", f.getPath(), 1);
		// é is two bytes in UTF-8, so the length check below fails if the body length is counted
		// in characters rather than bytes.
		m.addParam("cGr", "1.2\u00e9", 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeMultipartBodyTo(out);
		// The boundary is read back from the content type because it is built from nanoTime and
		// differs on each run.
		String b = "--" + m.getContentType().substring("multipart/form-data; boundary=".length());
		assertEquals(b + "\r\nContent-Disposition: form-data; name=\"cFile\"; filename=\"a.bin\"\r\nContent-Type: application/octet-stream\r\n\r\nxyz\r\n"
				+ b + "\r\nContent-Disposition: form-data; name=\"cGr\"\r\n\r\n1.2\u00e9\r\n" + b + "--\r\n", out.toString("UTF-8"));
		assertEquals(out.size(), m.getBodyLength());
	}

	@Test public void downloadKeepsExtension() throws Exception {
		// The name has two dots, and only the part after the last one, .zip, becomes the suffix.
		File f = m_tmp.newFile("study.v1.zip");
		Files.writeString(f.toPath(), "abc");
		DownloadTask t = new DownloadTask(f.toURI().toString(), null);
		t.execute();
		File got = t.get();
		assertTrue(got.getName().endsWith(".zip"));
		assertEquals("abc", Files.readString(got.toPath()));
	}

	@Test public void extractOfBrokenArchiveFailsWithDebug() throws Exception {
		// An empty file is not a zip, so ZipFile throws and the task returns false with the stack
		// trace.
		ExtractTask t = new ExtractTask(m_tmp.newFile("bad.zip"), m_tmp.getRoot());
		t.execute();
		assertFalse(t.get());
		assertTrue(t.getDebug().contains("Exception"));
	}
}
