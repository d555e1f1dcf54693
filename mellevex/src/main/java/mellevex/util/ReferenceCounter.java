/*
 * Deletes the rows of the reference table whose type, id and name all match the given ones.
 */
package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ReferenceCounter
{
    /**
     * Removes the reference from the reference table.
     * @return false when the table can't be changed
     */
    public static boolean removeReference(String type, String id, String name)
    {
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("delete from " + IMEnvBase.getEnv("REFTBL")
                + " where REFTYPE=? and REFID=? and REFNAME=?")) {
            stmt.setString(1, type);
            stmt.setString(2, id);
            stmt.setString(3, name);
            // The count of deleted rows is ignored, so true is returned even when no row matched.
            stmt.executeUpdate();
            return true;
        }
        catch (SQLException e) {
            // This also catches a failure to open the connection in getDB. Each such error is
            // logged with its stack trace.
            Helper.ERRORLOG("ReferenceCounter.removeReference", Helper.throwable2String(e));
            return false;
        }
    }
}
