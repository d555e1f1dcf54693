package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The DotCom config file named by the DOTCOMCONFIG setting, read on each call: "self" is this
 * server's id; ID.url, ID.dbonly, ID.multipleclusters and ID.children (ids separated by ',')
 * describe the server ID.
 */
public class DotcomConfig
{
    private static Properties load() throws IMException
    {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(IMEnvBase.getEnv("DOTCOMCONFIG"))) {
            config.load(in);
        } catch (IOException e) {
            throw new IMException("DotCom config not readable: " + e);
        }
        return config;
    }

    /**
     * @return this server's id, or null (logged) when the config can't be read
     */
    public static String selfId()
    {
        try {
            return load().getProperty("self");
        } catch (IMException e) {
            Helper.ERRORLOG("DotcomConfig.selfId", e.getMessage());
            return null;
        }
    }

    public static DotcomDevice selfDevice() throws IMException
    {
        Properties config = load();
        return getDevice(config, config.getProperty("self"));
    }

    public static DotcomDevice getDevice(String id) throws IMException
    {
        return getDevice(load(), id);
    }

    private static DotcomDevice getDevice(Properties config, String id)
    {
        return new DotcomDevice(id, config.getProperty(id + ".url"), "true".equals(config.getProperty(id + ".dbonly")),
            "true".equals(config.getProperty(id + ".multipleclusters")));
    }

    /**
     * @return the ids of this server's children, null when it has none
     */
    public static String[] selfChildren() throws IMException
    {
        Properties config = load();
        String children = config.getProperty(config.getProperty("self") + ".children", "").trim();
        return children.isEmpty() ? null : children.split("\\s*,\\s*");
    }
}
