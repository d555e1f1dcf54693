// Stand-in for Java Web Start's javax.jnlp.FileContents, not the real thing: a file of this
// machine.
package javax.jnlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileContents {
	File m_file;

	FileContents(File file) {
		m_file = file;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(m_file);
	}

	public OutputStream getOutputStream(boolean overwrite) throws IOException {
		return new FileOutputStream(m_file, !overwrite);
	}
}
