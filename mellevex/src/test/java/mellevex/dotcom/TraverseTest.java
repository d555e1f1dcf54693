package mellevex.dotcom;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.sun.net.httpserver.HttpServer;
import mellevex.TestUtil;
import mellevex.imsession.IMSession;
import mellevex.util.MultipartRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.AdditionalAnswers;

public class TraverseTest
{
    /**
     * B's reply; the tests expect these lines first in the output, followed by lines about A.
     */
    private static final String B = "foundCWL:B\nfoundMultiple:B\n";
    private HttpServer m_child;
    private String m_type;
    private byte[] m_body;

    /** Child B on 127.0.0.1 records the post and answers as a multiple-cluster DB-only leaf. */
    @Before
    public void startChild() throws Exception
    {
        // Port 0 lets the system choose a free port; config reads the actual port back through
        // getAddress.
        m_child = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_child.createContext("/dotcom/traverse.jsp", x -> {
            m_type = x.getRequestHeaders().getFirst("Content-Type");
            m_body = x.getRequestBody().readAllBytes();
            // The content length is B.length(), which equals the byte count only because B is
            // plain ASCII.
            x.sendResponseHeaders(200, B.length());
            x.getResponseBody().write(B.getBytes());
            x.close();
        });
        m_child.start();
    }

    @After
    public void stopChild()
    {
        m_child.stop(0);
    }

    private void config(String a) throws Exception
    {
        Files.writeString(Path.of("target/test-dotcom.properties"),
            "self=A\n" + a + "B.url=http://127.0.0.1:" + m_child.getAddress().getPort() + "\nD.url=http://127.0.0.1:9\n");
    }

    private static MultipartRequest parse(String type, byte[] body) throws Exception
    {
        HttpServletRequest r = mock(HttpServletRequest.class);
        when(r.getContentType()).thenReturn(type);
        // delegatesTo forwards the stream's read calls to the ByteArrayInputStream, so
        // MultipartRequest reads exactly the given bytes.
        ServletInputStream in = mock(ServletInputStream.class, AdditionalAnswers.delegatesTo(new ByteArrayInputStream(body)));
        when(r.getInputStream()).thenReturn(in);
        return new MultipartRequest(r);
    }

    @Test
    public void validateCallsChildOverHttp() throws Exception
    {
        config("A.children=B\n");
        IMSession s = TestUtil.session(new StringWriter(), "cTraversalType", "mellevex.dotcom.ValidateTraversal", "x", "1");
        // createTraversal chooses the traversal class from cTraversalType; with false, doAndCall
        // posts to the child B named in A.children.
        String out = DotcomTraversal.createTraversal(s).doAndCall(s, false);
        // B's own lines come first, then a problem line because B answers foundCWL while A, which
        // has no dbonly setting, does not.
        assertEquals(B + "Problem: 'B' is a CWL server under a non-CWL server: 'A'\n", out);
        MultipartRequest got = parse(m_type, m_body);
        assertEquals("mellevex.dotcom.ValidateTraversal", got.getParameter("cTraversalType"));
        // The child gets every request parameter, including cTraversalType and the extra x.
        assertEquals("1", got.getParameter("x"));
    }

    @Test
    public void downChildGivesEmptyPart() throws Exception
    {
        // D is unreachable and adds nothing. A.dbonly=true changes the problem text and adds a
        // foundCWL:A line for A itself.
        config("A.children=D,B\nA.dbonly=true\n");
        IMSession s = TestUtil.session(new StringWriter());
        ValidateTraversal t = new ValidateTraversal();
        t.setParallel();
        assertEquals(B + "Problem: 'B' is a Multiple Enterprise CWL server under a Single Enterprise CWL server: 'A'\n"
            + "foundCWL:A\n", t.doAndCall(s, false));
    }

    @Test
    public void multipartBodyParsesBack() throws Exception
    {
        File f = File.createTempFile("part", ".bin", new File("target"));
        // The CRLF, the "--" and the byte 0xff look like multipart boundary text or invalid UTF-8,
        // so they only survive if the file part is copied byte for byte.
        byte[] bytes = {1, '\r', '\n', '-', '-', (byte) 0xff};
        Files.write(f.toPath(), bytes);
        // The value has a non-ASCII letter, quotes and CRLF, so the text part must also round-trip
        // without change.
        MultipartRequest sent = TestUtil.session(new StringWriter(), "t", "ä \"b\"\r\n").getMpRequest();
        sent.addOrReplaceParam("f", f.getPath(), 1);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        sent.writeMultipartBodyTo(body);
        MultipartRequest got = parse(sent.getContentType(), body.toByteArray());
        assertEquals("ä \"b\"\r\n", got.getParameter("t"));
        File up = new File(got.getParameter("f"));
        // On the receiving side the file parameter becomes the path of a copy stored in
        // target/test-upload, whose bytes must equal the original.
        assertEquals(new File("target/test-upload").getAbsoluteFile(), up.getAbsoluteFile().getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(up.toPath()));
    }

    @Test
    public void createTraversalRejectsOtherTypes()
    {
        // A class that is not a traversal gives null, and so does a request with no
        // cTraversalType.
        assertNull(DotcomTraversal.createTraversal(TestUtil.session(new StringWriter(), "cTraversalType", "java.lang.String")));
        assertNull(DotcomTraversal.createTraversal(TestUtil.session(new StringWriter())));
    }
}
