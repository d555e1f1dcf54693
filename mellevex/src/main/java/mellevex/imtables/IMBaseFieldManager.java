package mellevex.imtables;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.InputStream;
import java.util.Properties;

/**
 * The field definitions of the scheduler log: field id to column, from fields.properties.
 */
public class IMBaseFieldManager
{
    private static Properties m_fields = null;

    public static synchronized String staticGetDbName(String fieldId)
    {
        if (m_fields == null) {
            m_fields = new Properties();
            try (InputStream in = IMBaseFieldManager.class.getResourceAsStream("fields.properties")) {
                m_fields.load(in);
            } catch (Exception e) {
                Helper.ERRORLOG("IMBaseFieldManager", Helper.throwable2String(e));
            }
        }
        return m_fields.getProperty(fieldId);
    }

    /**
     * @return the SQL expression of a field; 0LED is the event date and time as yyyyMMdd_HHmmss
     */
    public String getDbExpression(String fieldId) throws IMException
    {
        String column = staticGetDbName(fieldId);
        if (column == null) {
            throw new IMException("Unknown field: " + fieldId);
        }
        return "0LED".equals(fieldId) ? "concat(" + column + ",'_',LOGEVENTTIME)" : column;
    }
}
