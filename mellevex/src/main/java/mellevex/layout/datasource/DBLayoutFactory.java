package mellevex.layout.datasource;

import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;

public class DBLayoutFactory
{
    /**
     * @return the field manager of the layout named; the scheduler log's ("schLog") is the only one
     */
    public static IMBaseFieldManager getDefaultFieldManager(IMSession session, String name)
    {
        return new IMBaseFieldManager();
    }
}
