package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a request, read on first use from its multipart/form-data body or, for any
 * other request, from its plain parameters. A parameter has a type: 0 a plain field, 1 a file
 * whose path is the value. A file part of the body is kept as a new file in the upload folder of
 * the settings. The parameters can be written as a multipart/form-data body.
 */
public class MultipartRequest
{
    private static final Pattern HEADERPARAM = Pattern.compile("[; ](name|filename)=\"([^\"]*)\"");

    private HttpServletRequest m_request;
    /** name, value, type */
    private List<String[]> m_params = null;
    private String m_boundary = "----" + UUID.randomUUID();

    public MultipartRequest(HttpServletRequest request)
    {
        m_request = request;
    }

    private synchronized List<String[]> params() throws IOException
    {
        if (m_params == null) {
            List<String[]> params = new ArrayList<String[]>();
            String type = m_request.getContentType();
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (type != null && type.startsWith("multipart/form-data") && b != -1) {
                parse(m_request.getInputStream().readAllBytes(), "--" + type.substring(b + 9), params);
            } else {
                for (Map.Entry<String, String[]> e : m_request.getParameterMap().entrySet()) {
                    for (String value : e.getValue()) {
                        params.add(new String[] {e.getKey(), value, "0"});
                    }
                }
            }
            m_params = params;
        }
        return m_params;
    }

    private static void parse(byte[] bytes, String delim, List<String[]> params) throws IOException
    {
        // ISO-8859-1 keeps one char a byte, so a file part's bytes come back unchanged
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        int pos = body.indexOf(delim);
        while (pos != -1 && !body.startsWith("--", pos + delim.length())) {
            int head = body.indexOf("\r\n\r\n", pos);
            int end = head == -1 ? -1 : body.indexOf("\r\n" + delim, head);
            if (end == -1) {
                throw new IOException("Truncated multipart body");
            }
            String name = null;
            String fileName = null;
            Matcher m = HEADERPARAM.matcher(body.substring(pos, head));
            while (m.find()) {
                if ("name".equals(m.group(1))) {
                    name = m.group(2);
                } else {
                    fileName = m.group(2);
                }
            }
            byte[] content = body.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName == null) {
                params.add(new String[] {name, new String(content, StandardCharsets.UTF_8), "0"});
            } else {
                File dir = new File(IMEnvBase.getEnv("UPLOADDIR"));
                dir.mkdirs();
                int dot = fileName.lastIndexOf('.');
                File file = File.createTempFile("upload", dot == -1 ? null : fileName.substring(dot), dir);
                Files.write(file.toPath(), content);
                params.add(new String[] {name, file.getPath(), "1"});
            }
            pos = end + 2;
        }
        if (pos == -1) {
            throw new IOException("No multipart boundary in the body");
        }
    }

    /**
     * @return the first value of the parameter, or null
     */
    public String getParameter(String name) throws IOException
    {
        for (String[] p : params()) {
            if (p[0].equals(name)) {
                return p[1];
            }
        }
        return null;
    }

    public Enumeration<String> getParameterNames() throws IOException
    {
        Set<String> names = new LinkedHashSet<String>();
        for (String[] p : params()) {
            names.add(p[0]);
        }
        return Collections.enumeration(names);
    }

    /**
     * Replaces every value of the parameter by this one.
     * @param type 0: a plain field; 1: value is the path of a file sent as a file part
     */
    public synchronized void addOrReplaceParam(String name, String value, int type) throws IOException
    {
        params().removeIf(p -> p[0].equals(name));
        params().add(new String[] {name, value, String.valueOf(type)});
    }

    public String getContentType()
    {
        return "multipart/form-data; boundary=" + m_boundary;
    }

    public synchronized void writeMultipartBodyTo(OutputStream out) throws IOException
    {
        for (String[] p : params()) {
            boolean file = "1".equals(p[2]);
            String head = "--" + m_boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\""
                + (file ? "; filename=\"" + new File(p[1]).getName() + "\"\r\nContent-Type: application/octet-stream" : "")
                + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            if (file) {
                Files.copy(new File(p[1]).toPath(), out);
            } else {
                out.write(p[1].getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.write(("--" + m_boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }
}
