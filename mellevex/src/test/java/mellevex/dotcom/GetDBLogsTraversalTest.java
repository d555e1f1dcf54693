/*
 * Checks the text GetDBLogsTraversal writes. The expected output starts with a DEVICE line taken
 * from 'self' in target/test-dotcom.properties and a STARTTIME line. Then comes one line per
 * SCHEDULERLOG row, giving the three requested columns as name=value pairs joined by '&'. qf_
 * request parameters filter the rows. setUp writes the properties file and five log rows; run asks
 * for columns 0LAC, 0LOI and 0LED, using a session that carries the filters.
 */
package mellevex.dotcom;

import static org.junit.Assert.assertEquals;

import mellevex.TestUtil;
import mellevex.types.date.IMTypeDate;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;

import org.junit.Before;
import org.junit.Test;

public class GetDBLogsTraversalTest
{
    /**
     * In the expected lines the object id's '/' is written as %2F, and the event date and time are
     * joined by '_'.
     */
    private static final String TS = "0LAC=timestamp&0LOI=t2&0LED=20251231_230000\n";
    private static final String S1 = "0LAC=start&0LOI=s1%2Fa.dcm&0LED=20260102_100000\n";

    @Before
    public void setUp() throws Exception
    {
        Files.writeString(Path.of("target/test-dotcom.properties"), "self=A\n");
        PreparedStatement ps = TestUtil.resetDB().prepareStatement(
            "insert into SCHEDULERLOG (LOGACTION,LOGOBJID,LOGEVENTDATE,LOGEVENTTIME) values (?,?,?,?)");
        // Flattened four values per row (action, object id, event date, event time), bound in that
        // order to the four placeholders.
        String[] rows = {"timestamp", "t1", "20251231", "120000", "start", "s1/a.dcm", "20260102", "100000",
            "timestamp", "t2", "20251231", "230000", "timestamp", "t3", "20260103", "000000",
            "start", "s0", "20251230", "090000"};
        for (int i = 0; i < rows.length; i += 4) {
            for (int c = 0; c < 4; c++) {
                ps.setString(c + 1, rows[i + c]);
            }
            ps.execute();
        }
    }

    private String run(String... params) throws Exception
    {
        return new GetDBLogsTraversal(new String[] {"0LAC", "0LOI", "0LED"})
            .doAndCall(TestUtil.session(new StringWriter(), params), true);
    }

    @Test
    public void job() throws Exception
    {
        // With a start of 20260101, t1 and s0 are left out, but t2 (20251231 23:00) is still
        // listed: the latest timestamp row before the start is expected along with every row after
        // it.
        assertEquals("DEVICE=A\nSTARTTIME=20260101_000000\n" + TS + S1 + "0LAC=timestamp&0LOI=t3&0LED=20260103_000000\n",
            run("qf_0LED", "(20260101-)"));
    }

    /** An action filter, a day range whose end takes the whole day, written with '-' or '+', a date that doesn't parse, a range without its ')'. */
    @Test
    public void filters() throws Exception
    {
        // The action filter 'start' still lets the timestamp row t2 through. The end 20260102
        // keeps s1/a.dcm at 10:00 that day but drops t3 on 20260103.
        assertEquals("DEVICE=A\nSTARTTIME=20260101_000000\n" + TS + S1,
            run("qf_0LAC", "start", "qf_0LED", "(20260101-20260102)"));
        // Writing '+' instead of '-' moves STARTTIME to the end of the first day (235959), while
        // the rows stay the same.
        assertEquals("DEVICE=A\nSTARTTIME=20260101_235959\n" + TS + S1,
            run("qf_0LAC", "start", "qf_0LED", "(20260101+20260102)"));
        // A start date that doesn't parse gives STARTTIME 19700101_000000, and all five rows are
        // listed in date order.
        assertEquals("DEVICE=A\nSTARTTIME=19700101_000000\n0LAC=start&0LOI=s0&0LED=20251230_090000\n"
            + "0LAC=timestamp&0LOI=t1&0LED=20251231_120000\n" + TS + S1 + "0LAC=timestamp&0LOI=t3&0LED=20260103_000000\n",
            run("qf_0LED", "(2026x-)"));
        assertEquals("20260101_120000", IMTypeDate.parseDate("20260101 120000", true));
        // Leaving out the closing ')' gives the same output as the closed range.
        assertEquals(run("qf_0LED", "(20260101-)"), run("qf_0LED", "(20260101-"));
    }
}
