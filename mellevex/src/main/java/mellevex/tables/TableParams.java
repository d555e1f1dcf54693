package mellevex.tables;

import java.util.Properties;

/**
 * What a table shows: its fields, the filters (field id to filter text), the sort (entries
 * a_&lt;field&gt; ascending, d_&lt;field&gt; descending) and the page size (0: every row).
 */
public class TableParams
{
    protected String[] m_fields = new String[0];
    protected Properties m_filters = new Properties();
    private String[] m_sort = new String[0];
    private int m_pageSize = 0;

    public String[] getFields()
    {
        return m_fields;
    }

    /**
     * @return the fields joined by ',', as the cFields value
     */
    public String getFieldsParamsValue()
    {
        return String.join(",", m_fields);
    }

    public Properties getFilters()
    {
        return m_filters;
    }

    public void setFilters(Properties filters)
    {
        m_filters = filters;
    }

    public String[] getSort()
    {
        return m_sort;
    }

    public void setSort(String[] sort)
    {
        m_sort = sort;
    }

    public int getPageSize()
    {
        return m_pageSize;
    }

    public void setPageSize(int pageSize)
    {
        m_pageSize = pageSize;
    }
}
