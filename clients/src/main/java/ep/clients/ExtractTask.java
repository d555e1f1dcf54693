/*
 * Unpacks each zip entry under the target folder on a worker thread; any exception ends the task
 * with false and keeps the stack trace for getDebug().
 */
package ep.clients;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingWorker;

/** Background task that unpacks a zip into a folder; false on a failure, see getDebug()
 */
public class ExtractTask extends SwingWorker<Boolean, Void> {

	File m_archive;
	File m_targetDir;
	String m_debug = "";

	public ExtractTask(File archive, File targetDir) {
		m_archive = archive;
		m_targetDir = targetDir;
	}

	public String getDebug() {
		return m_debug;
	}

	@Override
	protected Boolean doInBackground() {
		setProgress(0);
		try (ZipFile zip = new ZipFile(m_archive)) {
			int n = 0;
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				File f = new File(m_targetDir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
				}
				else {
					// A file entry can come with no directory entry before it, so its parent
					// folders are created here.
					f.getParentFile().mkdirs();
					Files.copy(zip.getInputStream(entry), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// Because ++n runs before the division, the last entry reports 100; e.g. 3 entries
				// report 33, 66, 100.
				setProgress(100 * ++n / zip.size());
			}
			return true;
		} catch (Exception e) {
			m_debug = Helper.throwable2String(e);
			return false;
		}
	}
}
