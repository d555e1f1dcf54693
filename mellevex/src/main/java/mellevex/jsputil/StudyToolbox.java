package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StudyToolbox
{
    /**
     * @return the order flag of the study in the study table; false when the study is unknown
     */
    public static boolean isOrder(String studyUID)
    {
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("select ISORDER from "
                + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?")) {
            stmt.setString(1, studyUID);
            ResultSet rs = stmt.executeQuery();
            return rs.next() && rs.getInt(1) != 0;
        }
        catch (SQLException e) {
            Helper.ERRORLOG("StudyToolbox.isOrder", Helper.throwable2String(e));
            return false;
        }
    }
}
