/*
 * Builds a zip archive in a temporary file from a newline-separated list of paths under one folder
 * and returns the archive's absolute path, running as a SwingWorker. DICOMDIR is always put first.
 * Each path is resolved element by element against the real directory listings, ignoring case.
 * Names that can't be resolved are logged and left out, and progress is reported as a percentage
 * of the list.
 */
package ep.clients;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingWorker;

/** Background task to create a zip file from the listed files of a directory
 */
public class CompressTask extends SwingWorker<String, Void> {
	
	static final int BUFFER_SIZE = 4096;
	
	String m_folderName;
	String m_fileNames;
	DebugFrame m_debug;
	
	public CompressTask(String folderName, DebugFrame debug, String fileNames) {
		m_folderName = folderName;
		m_fileNames = fileNames;
		m_debug = debug;
	}

	@Override
	protected String doInBackground() throws Exception {
    	setProgress(0);

        // Marked for deletion at VM exit, so the returned path is usable only while this VM runs.
        File zipFile = File.createTempFile("temp", null, null);
    	zipFile.deleteOnExit();
    	ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

    	BufferedInputStream bin = null;				
		byte data[] = new byte[BUFFER_SIZE];
		String realName;
		boolean ok;
		String[] names;
		// With fileNames "A/B\nC" the list becomes DICOMDIR, A/B, C; an empty list still yields
		// just DICOMDIR.
		m_fileNames = "DICOMDIR\n" + m_fileNames;
		m_debug.append("Filenames: " + m_fileNames);
		names = m_fileNames.split("\n");

		try {
			for(int n = 0; n < names.length; n++) {
				m_debug.append("Adding: " + names[n]);			
				if (names[n] == null || names[n].length() == 0 || "\n".equals(names[n])) {
					m_debug.append("Skipping: " + names[n]);
					continue;
				}
				realName = m_folderName;
				// resolve each path element case-insensitively against the directory contents
				StringTokenizer tokenizer = new StringTokenizer(names[n], "/\\");
				ok = false;
				while (tokenizer.hasMoreTokens()) {
					String name = tokenizer.nextToken();
					File d = new File(realName);
					String[] l = d.list();
					// Reset for each element, so one unmatched element stops the walk and marks
					// the whole name missing; for example "img/x1" matches a real "IMG/X1" and
					// becomes the folder + "/IMG/X1".
					ok = false;
					if (l != null) {
						for (int i = 0; i < l.length; i++) {
							if (l[i].toUpperCase().equals(name.toUpperCase())) {
								realName = realName + "/" + l[i];
								ok = true;
								break;
							}
						}
					}
					if (!ok) break;
				}
				
				if (!ok) {
					m_debug.append("not found!");				
					continue;
				}
				m_debug.append("Real file name: "+realName);
				bin = new BufferedInputStream(new FileInputStream(realName), BUFFER_SIZE);
				// The entry name is the resolved path relative to the folder; the +1 drops the "/"
				// added after the folder.
				ZipEntry entry = new ZipEntry(realName.substring(m_folderName.length()+1));
				zout.putNextEntry(entry);
				int i;
				while ((i = bin.read(data, 0, BUFFER_SIZE)) != -1) {
					zout.write(data, 0, i);
				}
				zout.closeEntry();
				bin.close();
				// Skipped names don't update progress, so it can jump; with four names, finishing
				// the second one gives 50.
				setProgress(100 * (n + 1)/names.length);
			}
			setProgress(100);
			zout.flush();
		} finally {
			zout.close();
			if (bin != null) bin.close();
		}
		return zipFile.getAbsolutePath();
	}
}
