/*
 * Thins out scheduler log rows whose action column is 'timestamp'. Rows are read in date-then-time
 * order, and each row's time column is parsed as an integer. A row is deleted when its value lies
 * within 2 of the last row that was kept. Kept rows move the reference forward and deleted rows do
 * not, so a run of close values is thinned relative to its first survivor.
 */
package cases;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.Statement;

public class CollapseLogEntries
{
    public static void main(String[] args)
    {
        String DB_LOG_COLNAME_TIME = IMBaseFieldManager.staticGetDbName("0LTD"); // time
        String DB_LOG_COLNAME_PK = IMBaseFieldManager.staticGetDbName("0LID"); // primary key
        try (Statement stmin = IMEnv.getDB().createStatement())
        {
            String sqlout = "select * from " + IMEnvBase.getEnv("SCHEDULERLOGTBL")
                + " where " + IMBaseFieldManager.staticGetDbName("0LAC") 
                + "='timestamp' order by concat(LOGEVENTDATE,LOGEVENTTIME)"; 
            ResultSet rsin = stmin.executeQuery(sqlout);
            // lastTime holds the value of the most recently kept row; valid stays false until the
            // first parsable time is seen, and that row is always kept.
            int lastTime = 0;
            boolean valid = false;
            while (rsin.next())
            {
                String time = rsin.getString(DB_LOG_COLNAME_TIME);
                if (time != null)
                {
                    try
                    {
                        int newTime = Integer.parseInt(time);
                        if (valid)
                        {
                            // Example: times 100, 101, 103, 104 keep 100, delete 101 (distance 1),
                            // keep 103 (distance 3 from 100) and delete 104 (distance 1 from 103).
                            if (Math.abs(newTime - lastTime) <= 2)
                            {
                                // delete this entry
                                String pk = rsin.getString(DB_LOG_COLNAME_PK);
                                if (pk != null)
                                {
                                    // The delete runs on its own statement so the result set from
                                    // stmin can keep iterating; the key is spliced into the SQL
                                    // unquoted.
                                    try (Statement stmt = IMEnv.getDB().createStatement()) {
                                        stmt.execute("delete from " + IMEnvBase.getEnv("SCHEDULERLOGTBL") 
                                                + " where " + DB_LOG_COLNAME_PK + "=" + pk);
                                    }
                                }
                            }
                            else {
                                // update last time
                                lastTime = newTime;
                            }
                        }
                        else {
                            valid = true;
                            lastTime = newTime;     
                        }
                    }
                    catch (Throwable e)
                    {
                        // A non-numeric time or a failed delete is logged and skips only that row;
                        // the loop goes on with the next one.
                        Helper.ERRORLOG("Exception (1):" + Helper.throwable2String(e));
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Failures to open the statement or run the select end the whole pass with one log
            // entry.
            Helper.ERRORLOG("Exception (2):" + Helper.throwable2String(e));
        }
    }
}
