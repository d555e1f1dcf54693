package mellevex.tables;

import mellevex.imtables.DBLogsResult;
import mellevex.imtables.IMBaseFieldManager;

/**
 * What a table is made of: its fields, properties, parameters and result.
 */
public class TableDescriptor
{
    private IMBaseFieldManager m_fieldManager;
    private TableProperties m_tableProperties;
    private TableParams m_tableParams;
    private DBLogsResult m_result;
    private int m_sortDepth;

    /**
     * The page and the flags of the page's table select nothing here.
     */
    public TableDescriptor(String jsp, boolean b1, boolean b2, boolean b3, boolean b4)
    {
    }

    public IMBaseFieldManager getFieldManager()
    {
        return m_fieldManager;
    }

    public void setFieldManager(IMBaseFieldManager fieldManager)
    {
        m_fieldManager = fieldManager;
    }

    public void setTableProperties(TableProperties tableProperties)
    {
        m_tableProperties = tableProperties;
    }

    /** The most sort entries of the table params that are applied. */
    public int getSortDepth()
    {
        return m_sortDepth;
    }

    public void setSortDepth(int sortDepth)
    {
        m_sortDepth = sortDepth;
    }

    public TableParams getTableParams()
    {
        return m_tableParams;
    }

    public void setTableParams(TableParams tableParams)
    {
        m_tableParams = tableParams;
    }

    public DBLogsResult getResult()
    {
        return m_result;
    }

    public void setResult(DBLogsResult result)
    {
        m_result = result;
    }
}
