package mellevex.dotcom;

import mellevex.imsession.IMSession;

import java.util.Properties;

/**
 * Calls the traversal page of one child with the session's parameters.
 */
public class RemoteTask extends Thread
{
    private IMSession m_session;
    private String m_child;
    private Properties m_requestHeaders;
    private Properties m_rspHeaders = new Properties();
    private String m_result = null;

    public RemoteTask(IMSession session, String child, Properties requestHeaders)
    {
        m_session = session;
        m_child = child;
        m_requestHeaders = requestHeaders;
    }

    @Override
    public void run()
    {
        m_result = Dotcom.getMultipartHttpPage(m_child, "/dotcom/traverse.jsp", m_session.getMpRequest(),
            m_requestHeaders, m_rspHeaders);
    }

    /** @return the child's answer, null when the call failed */
    public String getResult()
    {
        return m_result;
    }

    public Properties getRspHeaders()
    {
        return m_rspHeaders;
    }
}
