/*
 * Tests the OnObjectFileReleased task script and CollapseLogEntries against a freshly reset
 * database. setUp seeds two studies, their OBJECTS rows, one REFCOUNTS reference and the study
 * folders under target/test-data. The object tests go through run, which parses the options into
 * Properties and then calls runCommand. They then check the disk, the table rows and the tasks
 * recorded by the IMScriptContext. The collapse test adds its own SCHEDULERLOG rows and calls
 * CollapseLogEntries.main directly.
 */
package cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mellevex.TestUtil;
import mellevex.taskd.IMScriptContext;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class TaskScriptsTest
{
    private Connection m_db;

    @Before
    public void setUp() throws Exception
    {
        m_db = TestUtil.resetDB();
        // The expectations fit the third STUDIES value being NUMOBJECTS: releasing one object
        // takes s1 from 2 to 1 and o1 from 1 to 0.
        m_db.createStatement().execute("insert into STUDIES values ('s1', 0, 2), ('o1', 1, 1)");
        m_db.createStatement().execute("insert into OBJECTS values ('s1', 'dir/a.dcm'), ('s1', 'b.dcm'), ('o1', 'c.dcm')");
        // A single reference to s1's dir/a.dcm, so the release test can check that releasing the
        // file also removes its reference row (count falls to 0).
        m_db.createStatement().execute("insert into REFCOUNTS values ('STUDYDIR', 's1', 'dir/a.dcm')");
        // Only s1/dir/a.dcm is ever created as a file, in the first test; o1/c.dcm never exists on
        // disk, which is the case the second test covers.
        new File("target/test-data/s1/dir").mkdirs();
        new File("target/test-data/o1").mkdirs();
    }

    /**
     * parseArguments must accept the options, which is asserted, before runCommand; the tests
     * expect 0 from runCommand on success and -1 on failure.
     */
    private int run(IMScriptContext context, String... args)
    {
        OnObjectFileReleased script = new OnObjectFileReleased();
        Properties props = new Properties();
        assertTrue(script.parseArguments(args, props));
        return script.runCommand(props, 0, context);
    }

    /**
     * Reads the first column of the first row, so each query passed here must return exactly one
     * row, as every count(*) and single-study select below does.
     */
    private int count(String sql) throws Exception
    {
        ResultSet rs = m_db.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void releasedFileIsRemovedEverywhereAndTheStudySynchronized() throws Exception
    {
        File file = new File("target/test-data/s1/dir/a.dcm");
        file.createNewFile();
        IMScriptContext context = new IMScriptContext();
        // The -i value is the study UID, a slash, then the FNAME relative to the study folder,
        // mirroring target/test-data/s1/dir/a.dcm.
        assertEquals(0, run(context, "-t", "OBJECTFILE", "-e", "RELEASED", "-i", "s1/dir/a.dcm"));
        assertFalse(file.exists());
        assertEquals(0, count("select count(*) from REFCOUNTS"));
        assertEquals(0, count("select count(*) from OBJECTS where FNAME='dir/a.dcm'"));
        assertEquals(1, count("select NUMOBJECTS from STUDIES where STYIUID='s1'"));
        // Exactly one task is expected: a forced DotCom update of the study whose object was
        // released.
        assertEquals("[DotCom update: study=s1 force=true]", context.getStartedTasks().toString());
    }

    @Test
    public void anOrderStudyWithItsFileAlreadyGoneIsNotSynchronized() throws Exception
    {
        IMScriptContext context = new IMScriptContext();
        // The file is already gone, yet the script still returns 0 and updates the count; only the
        // synchronization task is skipped.
        assertEquals(0, run(context, "-t", "OBJECTFILE", "-e", "RELEASED", "-i", "o1/c.dcm"));
        assertEquals(0, count("select NUMOBJECTS from STUDIES where STYIUID='o1'"));
        assertTrue(context.getStartedTasks().isEmpty());
    }

    @Test
    public void invalidObjectsEventsAndStudiesFail()
    {
        // Three failures: an id with no slash, an event type other than OBJECTFILE, and a study
        // UID that has no STUDIES row.
        assertEquals(-1, run(new IMScriptContext(), "-t", "OBJECTFILE", "-e", "RELEASED", "-i", "s1"));
        assertEquals(-1, run(new IMScriptContext(), "-t", "OTHER", "-e", "RELEASED", "-i", "s1/b.dcm"));
        assertEquals(-1, run(new IMScriptContext(), "-t", "OBJECTFILE", "-e", "RELEASED", "-i", "none/b.dcm"));
        // An unknown option and an option missing its argument both make parseArguments return
        // false, matching GetOpt's error reporting in UtilTest.
        assertFalse(new OnObjectFileReleased().parseArguments(new String[] {"-x"}, new Properties()));
        assertFalse(new OnObjectFileReleased().parseArguments(new String[] {"-t"}, new Properties()));
    }

    @Test
    public void collapseKeepsTimestampsMoreThanTwoApartFromTheLastKept() throws Exception
    {
        // Each step inserts a timestamp row and a start row with the same LOGTIME; the event time
        // '00000'+i keeps the five steps apart (000000 to 000004).
        int[] times = {10, 11, 12, 13, 20};
        for (int i = 0; i < times.length; i++) {
            m_db.createStatement().execute("insert into SCHEDULERLOG (LOGACTION, LOGEVENTDATE, LOGEVENTTIME, LOGTIME)"
                + " values ('timestamp', '20260101', '00000" + i + "', " + times[i] + "), ('start', '20260101', '00000" + i + "', " + times[i] + ")");
        }
        CollapseLogEntries.main(new String[0]);
        ResultSet rs = m_db.createStatement().executeQuery("select group_concat(LOGTIME order by LOGID) from SCHEDULERLOG where LOGACTION='timestamp'");
        rs.next();
        // Trace: 10 is kept; 11 and 12 are within 2 of 10 and dropped; 13 is 3 past 10 and kept;
        // 20 is 7 past 13 and kept. The start rows are left untouched.
        assertEquals("10,13,20", rs.getString(1));
        assertEquals(5, count("select count(*) from SCHEDULERLOG where LOGACTION='start'"));
    }
}
