package mellevex.imtables;

import mellevex.imsession.IMSession;
import mellevex.tables.TableParams;

/**
 * The table parameters of a request: the fields from its cFields value (comma-separated), a
 * filter for each non-empty qf_&lt;field&gt; value. The user and the rights select nothing here.
 */
public class WorklistTableParams extends TableParams
{
    public WorklistTableParams(IMSession session, String profileUser, boolean admin, boolean registeredViewer)
    {
        String fields = session.imRequest.getVal("cFields");
        if (fields.length() > 0) {
            m_fields = fields.split(",");
        }
        for (String name : session.imRequest.stringPropertyNames()) {
            String value = session.imRequest.getVal(name);
            if (name.startsWith("qf_") && value.length() > 0) {
                m_filters.setProperty(name.substring(3), value);
            }
        }
    }
}
