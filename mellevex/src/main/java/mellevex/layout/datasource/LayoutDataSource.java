/*
 * Holds the session given at construction and hands back that same session to whatever fills the
 * layout.
 */
package mellevex.layout.datasource;

import mellevex.imsession.IMSession;

/**
 * What a layout is filled from.
 */
public class LayoutDataSource
{
    private IMSession m_session;

    public LayoutDataSource(IMSession session)
    {
        m_session = session;
    }

    public IMSession getSession()
    {
        return m_session;
    }
}
