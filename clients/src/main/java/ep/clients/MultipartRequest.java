package ep.clients;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Builds a multipart/form-data request body of plain fields (type 0) and file parts (type 1,
 *  the value is the local file's path)
 */
public class MultipartRequest {

	String m_boundary = "----------EpClients" + Long.toHexString(System.nanoTime());
	/** The body in order: byte[] pieces, and Files whose content goes between them */
	List<Object> m_parts = new ArrayList<Object>();

	public void addParam(String name, String value, int type) {
		String head = "--" + m_boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
		if (type == 1) {
			head += "; filename=\"" + new File(value).getName() + "\"\r\nContent-Type: application/octet-stream";
		}
		m_parts.add((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		m_parts.add(type == 1 ? new File(value) : value.getBytes(StandardCharsets.UTF_8));
		m_parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + m_boundary;
	}

	byte[] end() {
		return ("--" + m_boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
	}

	public long getBodyLength() {
		long n = end().length;
		for (Object p : m_parts) n += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
		return n;
	}

	public void writeMultipartBodyTo(OutputStream out) throws IOException {
		for (Object p : m_parts) {
			if (p instanceof File) Files.copy(((File) p).toPath(), out);
			else out.write((byte[]) p);
		}
		out.write(end());
	}
}
