/*
 * Recounts a study's objects into its NUMOBJECTS column, logging SQL errors instead of throwing
 * them.
 */
package mellevex.dicom;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RegisterDicomFile
{
    /**
     * Sets the study's object count from the object table.
     */
    public static void updateStudyOnObjectTable(String studyUID)
    {
        // Table names come from settings. The UID is bound twice, once for the subquery count and
        // once for the study row, so a UID with no objects sets 0.
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("update " + IMEnvBase.getEnv("STUDYTBL")
                + " set NUMOBJECTS=(select count(*) from " + IMEnvBase.getEnv("OBJECTTBL")
                + " where STYIUID=?) where STYIUID=?")) {
            stmt.setString(1, studyUID);
            stmt.setString(2, studyUID);
            stmt.executeUpdate();
        }
        catch (SQLException e) {
            Helper.ERRORLOG("RegisterDicomFile.updateStudyOnObjectTable", Helper.throwable2String(e));
        }
    }
}
