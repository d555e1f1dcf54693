package mellevex.dotcom;

/**
 * One archive server of the DotCom network, as its config describes it.
 */
public class DotcomDevice
{
    private String m_id;
    private String m_url;
    private boolean m_dbOnly;
    private boolean m_multipleClusters;

    public DotcomDevice(String id, String url, boolean dbOnly, boolean multipleClusters)
    {
        m_id = id;
        m_url = url;
        m_dbOnly = dbOnly;
        m_multipleClusters = multipleClusters;
    }

    public String getId()
    {
        return m_id;
    }

    /** scheme://host:port of the server, without a trailing '/' */
    public String getUrl()
    {
        return m_url;
    }

    public boolean isDbOnly()
    {
        return m_dbOnly;
    }

    public boolean hasMultipleClusters()
    {
        return m_multipleClusters;
    }
}
