/*
 * Runs the downloader, the uploaders and the compressor end to end against one local HTTP server
 * started once for the class. Standard output is captured in s_out, and tests poll it for the
 * host's call: and showDocument: lines. Tests set s_zip before starting an applet, the server
 * hands it out, and upload bodies land in s_body. Helpers wait with until, find components by
 * text, and answer the chooser on the event thread.
 */
package ep.clients;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.AppletHost;

/** Each job run through the applet host, with a server on 127.0.0.1 and the choosers answered
 *  through the Swing tree */
public class AppletsTest {
	static ByteArrayOutputStream s_out = new ByteArrayOutputStream();
	static String s_base;
	/**
	 * Volatile because the server's handler thread reads s_zip and writes s_body while the test
	 * thread does the opposite.
	 */
	static volatile byte[] s_zip, s_body;
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();

	@BeforeClass public static void serve() throws Exception {
		System.setOut(new PrintStream(s_out, true));
		// Port 0 lets the system pick a free port, and s_base is built from the port actually
		// bound.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] in = ex.getRequestBody().readAllBytes(), r = s_zip;
			String p = ex.getRequestURI().getPath();
			if (p.equals("/r")) ex.getResponseHeaders().add("Location", "/up");
			// Every path under /slow, which download() uses, is answered after 1500 ms.
			if (p.startsWith("/slow")) try { Thread.sleep(1500); } catch (InterruptedException e) {}
			// /up keeps the posted body and answers FILE:t.zip, which the file uploader test
			// expects back as cTempName.
			if (p.equals("/up")) { s_body = in; r = "FILE:t.zip".getBytes(); }
			// A 307 makes the client repeat the same POST at Location, so an upload sent to /r is
			// stored by /up.
			ex.sendResponseHeaders(p.equals("/r") ? 307 : 200, r.length);
			ex.getResponseBody().write(r);
			ex.close();
		});
		s.start();
		s_base = "http://127.0.0.1:" + s.getAddress().getPort();
	}

	File study() throws Exception {
		File d = m_tmp.newFolder();
		new File(d, "IMG").mkdir();
		// Each file holds its own relative path as text, so a test can check an extracted or
		// uploaded file by its content.
		for (String n : new String[] {"DICOMDIR", "IMG/IM1", "x.txt"}) Files.writeString(new File(d, n).toPath(), n);
		return d;
	}

	static void until(BooleanSupplier c) throws Exception {
		// Polls up to 300 times at 50 ms, about 15 s, then asserts once more so that a timeout
		// fails the test.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(c.getAsBoolean());
	}

	static Component find(Container c, String text) {
		for (Component k : c.getComponents()) {
			String t = k instanceof JLabel ? ((JLabel) k).getText() : k instanceof AbstractButton ? ((AbstractButton) k).getText() : null;
			if (k.isShowing() && text.equals(t)) return k;
			Component f = k instanceof Container ? find((Container) k, text) : null;
			if (f != null) return f;
		}
		return null;
	}

	static void click(Container c, String text) throws Exception {
		until(() -> find(c, text) != null);
		SwingUtilities.invokeLater(((AbstractButton) find(c, text))::doClick);
	}

	static JFileChooser chooser() throws Exception {
		JFileChooser[] fc = {null};
		until(() -> {
			for (Window w : Window.getWindows()) {
				// Takes the first component of any showing dialog's content pane as the chooser,
				// so any other showing dialog would fail the cast.
				if (w instanceof JDialog && w.isShowing()) fc[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
			}
			return fc[0] != null;
		});
		return fc[0];
	}

	static void answer(JFileChooser fc, File f, boolean ok) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(f);
			if (ok) fc.approveSelection();
			else fc.cancelSelection();
		});
	}

	FileDownloader download(String mode) throws Exception {
		FileDownloader a = (FileDownloader) AppletHost.start("ep.clients.FileDownloader", "fileurl=" + s_base + "/slow/s.zip", "filename=s.zip", "mode=" + mode,
				"donecallback=downloadDone");
		click(a, "Start");
		return a;
	}

	@Test public void downloaderExtractsWhatCompressTaskZipped() throws Exception {
		CompressTask c = new CompressTask(study().getPath(), new DebugFrame(), "img/im1");
		c.execute();
		// CompressTask's result is a path to the zip, and those bytes become the server's download
		// body.
		s_zip = Files.readAllBytes(new File(c.get()).toPath());
		FileDownloader a = download("EXTRACT");
		File dir = m_tmp.newFolder();
		answer(chooser(), dir, true);
		until(() -> find(a, "Completed") != null);
		// The chosen folder must get DICOMDIR and IMG/IM1 back, each with its own contents.
		assertEquals("IMG/IM1", Files.readString(new File(dir, "IMG/IM1").toPath()));
		assertEquals("DICOMDIR", Files.readString(new File(dir, "DICOMDIR").toPath()));
	}

	/** The page's colours and callback; the save goes to another file system (tmpfs) than the download */
	@Test public void downloaderSavesAcrossFileSystemsAndCallsThePage() throws Exception {
		s_zip = "zip".getBytes();
		System.setProperty("js.getAppletColors", "255,255,0|0,0,128");
		FileDownloader a = download("SAVE");
		System.clearProperty("js.getAppletColors");
		assertEquals(Color.YELLOW, a.getContentPane().getBackground());
		assertEquals(new Color(0, 0, 128), a.getContentPane().getForeground());
		File d = Files.createTempDirectory(Path.of("/dev/shm"), "save").toFile(), f = new File(d, "saved.zip");
		// deleteOnExit removes files in reverse order of registration, so f goes first and d is
		// empty when its turn comes.
		d.deleteOnExit();
		f.deleteOnExit();
		answer(chooser(), f, true);
		until(() -> find(a, "Saved") != null);
		assertEquals("zip", Files.readString(f.toPath()));
		until(() -> s_out.toString().contains("call: downloadDone\n"));
	}

	@Test public void downloaderCancelOffersRestart() throws Exception {
		s_zip = "zip".getBytes();
		FileDownloader a = download("EXTRACT");
		// Cancelling the folder choice leaves a Restart button; the chooser it reopens is
		// cancelled too, so no dialog stays open.
		answer(chooser(), m_tmp.getRoot(), false);
		until(() -> find(a, "Canceled") != null);
		click(a, "Restart");
		answer(chooser(), null, false);
	}

	/** and shows ERROR when the compression fails */
	@Test public void studyUploaderPostsZipAndRedirects() throws Exception {
		AppletHost.start("ep.clients.StudyUploader", "studydir=" + study(), "filenames=IMG%2FIM1", "studyuids=1.2%3B1.3", "targethub=H1",
				"uploadurl=" + s_base + "/r", "redirecturl=" + s_base + "/v?a=1", "context=c9");
		// The redirect URL keeps its own query and gets &cContext=c9 appended.
		until(() -> s_out.toString().contains("showDocument: " + s_base + "/v?a=1&cContext=c9\n"));
		String body = new String(s_body, ISO_8859_1);
		assertTrue(body.contains("name=\"cTargetHUB\"\r\n\r\nH1\r\n--"));
		// studyuids=1.2%3B1.3 decodes to 1.2;1.3, and each UID becomes its own cGr field.
		assertTrue(body.contains("name=\"cGr\"\r\n\r\n1.2\r\n--"));
		assertTrue(body.contains("name=\"cGr\"\r\n\r\n1.3\r\n--"));
		// The zip part's bytes start after the first blank line, so the zip must be the body's
		// first part.
		int at = body.indexOf("\r\n\r\n") + 4;
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(s_body, at, s_body.length - at));
		assertEquals("DICOMDIR", zip.getNextEntry().getName());
		assertEquals("IMG/IM1", zip.getNextEntry().getName());
		Container b = AppletHost.start("ep.clients.StudyUploader", "studydir=" + study(), "filenames=DICOMDIR", "uploadurl=" + s_base + "/r");
		until(() -> find(b, "ERROR") != null);
	}

	@Test public void fileUploaderPostsDicomdirAndReopensItsFolder() throws Exception {
		File d = study();
		String[] args = {"ep.clients.FileUploader", "uploadurl=" + s_base + "/up", "redirecturl=" + s_base + "/v?a=1"};
		FileUploader a = (FileUploader) AppletHost.start(args);
		click(a, "Select");
		answer(chooser(), new File(d, "DICOMDIR"), true);
		// cStudydir carries the URL-encoded folder of the chosen DICOMDIR, and cTempName the name
		// from the server's FILE:t.zip answer.
		until(() -> s_out.toString().contains("/v?a=1&cTempName=t.zip&cStudydir=" + URLEncoder.encode(d.getPath(), ISO_8859_1) + "\n"));
		assertTrue(new String(s_body, ISO_8859_1).contains("filename=\"DICOMDIR\"\r\nContent-Type: application/octet-stream\r\n\r\nDICOMDIR\r\n"));
		FileUploader b = (FileUploader) AppletHost.start(args);
		click(b, "Select");
		JFileChooser fc = chooser();
		// Read before answering: a new uploader's chooser opens in the folder of the previous
		// upload.
		File dir = fc.getCurrentDirectory();
		answer(fc, new File(d, "x.txt"), true);
		until(() -> find(b, "Invalid file") != null);
		assertEquals(d, dir);
		FileUploader c = (FileUploader) AppletHost.start(args[0], args[1], "redirecturl=" + s_base + "/v?a=2");
		c.m_codebase = null; // as outside Java Web Start
		click(c, "Select");
		answer(chooser(), new File(d, "DICOMDIR"), true);
		until(() -> s_out.toString().contains("/v?a=2&cTempName=t.zip&cStudydir="));
	}
}
