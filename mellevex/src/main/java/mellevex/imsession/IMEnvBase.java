package mellevex.imsession;

import mellevex.util.Helper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class IMEnvBase
{
    private static Properties m_env = null;

    /**
     * @return the setting from this server's properties file: the file named by the system
     *         property mellevex.env, else imenv.properties on the class path; null when unset
     */
    public static synchronized String getEnv(String key)
    {
        if (m_env == null) {
            m_env = new Properties();
            String file = System.getProperty("mellevex.env");
            try (InputStream in = file != null ? new FileInputStream(file)
                    : IMEnvBase.class.getResourceAsStream("/imenv.properties")) {
                m_env.load(in);
            } catch (Exception e) {
                Helper.ERRORLOG("IMEnvBase.getEnv", "Settings not readable: " + Helper.throwable2String(e));
            }
        }
        return m_env.getProperty(key);
    }
}
