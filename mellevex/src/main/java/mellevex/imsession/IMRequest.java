package mellevex.imsession;

import java.util.Properties;

/**
 * The values of a request; several values of one name are kept joined by ','.
 */
public class IMRequest extends Properties
{
    public void setProperty(String name, String[] values)
    {
        setProperty(name, String.join(",", values));
    }

    /**
     * @return the value, or "" when missing
     */
    public String getVal(String name)
    {
        return getProperty(name, "");
    }
}
