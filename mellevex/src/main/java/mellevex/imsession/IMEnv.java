package mellevex.imsession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class IMEnv extends IMEnvBase
{
    private static Connection m_db = null;

    /**
     * @return the connection to the database of the settings, opened on first use
     */
    public static synchronized Connection getDB() throws SQLException
    {
        if (m_db == null) {
            m_db = DriverManager.getConnection(getEnv("DBURL"), getEnv("DBUSER"), getEnv("DBPASSWORD"));
        }
        return m_db;
    }
}
