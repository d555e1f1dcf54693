/*
 * Shared fixtures for the tests: resetDB empties the database IMEnv hands out and reloads the
 * schema, and session builds an IMSession over a mocked GET request. Tests call resetDB in their
 * @Before methods and build a fresh session for each call they check.
 */
package mellevex;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;

import java.io.StringWriter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestUtil
{
    /** The database of the test settings, with the shipped schema and no rows. */
    public static Connection resetDB() throws Exception
    {
        Connection db = IMEnv.getDB();
        // Dropping everything first keeps rows from an earlier test from leaking, and lets the
        // schema script create its objects without clashing with existing ones.
        db.createStatement().execute("DROP ALL OBJECTS");
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        return db;
    }

    /** A session of a GET request to http://localhost:8080/app with the parameters name, value, ... */
    public static IMSession session(StringWriter out, String... params)
    {
        HttpServletRequest request = mock(HttpServletRequest.class);
        Map<String, String[]> map = new HashMap<String, String[]>();
        // Parameters come in name/value pairs. An odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a repeated name keeps only its last value.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], new String[] {params[i + 1]});
            when(request.getParameter(params[i])).thenReturn(params[i + 1]);
        }
        when(request.getParameterMap()).thenReturn(map);
        when(request.getScheme()).thenReturn("http");
        when(request.getServerName()).thenReturn("localhost");
        when(request.getServerPort()).thenReturn(8080);
        when(request.getContextPath()).thenReturn("/app");
        // The response is a bare mock; page output goes only to the given writer.
        return new IMSession(request, mock(HttpServletResponse.class), out);
    }
}
