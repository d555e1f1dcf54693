package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;

import java.io.IOException;

/**
 * The top cell of a table: prints its label, or what a subclass prints.
 */
public class TopCell
{
    protected TableProperties m_tableProperties;
    protected String m_label;

    public TopCell(TableProperties tp, String label)
    {
        m_tableProperties = tp;
        m_label = label;
    }

    public void printContent(IMSession session) throws IOException, IMException
    {
        if (m_label != null) {
            session.out.print(m_label);
        }
    }
}
