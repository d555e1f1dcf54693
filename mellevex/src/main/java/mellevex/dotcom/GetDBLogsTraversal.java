/*
 * Collects scheduler log rows from this device and from its child devices, which are queried in
 * parallel through DotcomTraversal.doAndCall. preDoJob builds the shared table parameters, either
 * from the constructor's field list or from the cFields and qf_ request parameters set by a
 * parent. addParams writes the same filters and fields back into the request for the children.
 * doJob derives a start value from the qf_0LED filter and returns DEVICE and STARTTIME lines
 * followed by two URL-encoded tables: one holding a single timestamp row and one holding the
 * filtered log.
 */
package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.imtables.CollectedLogsResult;
import mellevex.imtables.DBLogsResult;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.imtables.WorklistTableParams;
import mellevex.layout.datasource.DBLayoutFactory;
import mellevex.tables.Table;
import mellevex.tables.TableDescriptor;
import mellevex.tables.TableParams;
import mellevex.tables.TableProperties;
import mellevex.types.date.IMTypeDate;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class GetDBLogsTraversal extends DotcomTraversal
{
    private TableParams m_tparams = null;
    private String[] m_fields = null;

    /**
     * Both constructors switch on parallel mode, so doAndCall starts the child tasks before doJob
     * runs here. The no-argument constructor leaves m_fields null; it is the one reached by
     * createTraversal's newInstance call.
     */
    public GetDBLogsTraversal(String[] fields)
    {
        this.setParallel();
        m_fields = fields;
    }
    
    protected GetDBLogsTraversal()
    {
        this.setParallel();
    }
    
    @Override
    protected boolean amILeaf ()
    {
        // A failure inside getChildren yields null, so a node whose child list cannot be read is
        // treated as a leaf; the list is fetched twice.
        return (getChildren() == null || getChildren().length == 0);
    }
 
    @Override
    protected void preDoJob (IMSession session, boolean topLevel)
    {
        // Below the top level, cFields and every parameter starting with qf_ arrive in the
        // multipart request and are copied into imRequest before WorklistTableParams is built from
        // the session.
        if (topLevel)
        {
            if (m_fields != null) {
                session.imRequest.setProperty("cFields", m_fields);
            }
        }
        else
        {
            String fields = null;
            try
            {
                fields = session.getMpRequest().getParameter("cFields");
                if (fields != null)
                {
                    session.imRequest.setProperty("cFields", fields);
                }

                Enumeration<String> elements = session.getMpRequest().getParameterNames();
                while (elements.hasMoreElements())
                {
                    String name = elements.nextElement();
                    if (name.startsWith("qf_")) {
                        String value = session.getMpRequest().getParameter(name);
                        session.imRequest.setProperty (name, value);
                    }
                }
            }
            catch (IOException e)
            {
                Helper.ERRORLOG ("GetDBLogsTraversal.doJob (1)", "EXCEPTION: " + Helper.throwable2String(e));
            }
        }

        // m_tparams is rebuilt on every call, and addParams and doJob both read it; doAndCall
        // always calls preDoJob before either of them.
        m_tparams = new WorklistTableParams (session, session.getProfileUser(), session.regRights.indexOf('A') > -1,
                session.isRegisteredViewer());
        m_tparams.setSort (new String[] {"a_0LED"});
        Helper.DEBUG ("DBLogs cFields in tparams:"+Helper.toString(m_tparams.getFields()));
    }

    @Override
    protected String doJob (IMSession session, boolean amILeaf, boolean topLevel)
    {
        String fDate = session.imRequest.getVal("qf_0LED");
        // The date filter may come wrapped in parentheses; a missing ')' takes the rest. Without '+'
        // it splits at '-', otherwise at '+', and that choice is passed to parseDate. For example
        // "(x - y)" gives "x" and "y".
        String fromDate = "";

        if (fDate.length() > 0 && fDate.charAt(0) == '(') {
            int close = fDate.indexOf(")");
            fDate = fDate.substring (fDate.indexOf("(")+1, close == -1 ? fDate.length() : close);
        }

        // Example: "a - b" has no '+', so it is split at the first '-' into "a" and "b"; neither
        // part contains a space, so "a" is parsed. For "a b - c", the part "a b" has a space, so
        // "c" is parsed instead.
        if (fDate.length() > 0) {
            boolean splitAtMinus = fDate.indexOf('+') == -1;
            int plusMinus = fDate.indexOf(splitAtMinus ? "-" : "+");
            if (plusMinus != -1)
            {
                String fFrom = fDate.substring(0, plusMinus).trim();
                String fTo = fDate.substring(plusMinus+1).trim();

                Helper.DEBUG ("fFrom: "+fFrom);
                Helper.DEBUG ("fTo: "+fTo);

                boolean fromAndToDateAvail = (fFrom.indexOf(" ") != -1 || fTo.indexOf(" ") != -1);
                if (!fromAndToDateAvail)
                {
                    fromDate = IMTypeDate.parseDate (fFrom, splitAtMinus);
                    Helper.DEBUG ("realstart fromDate: "+fromDate);
                }
                else
                {
                    fromDate = IMTypeDate.parseDate (fTo, splitAtMinus);
                    Helper.DEBUG ("realstart toDate: "+fromDate);
                }
            }
        }
        // An empty filter, a filter without the separator, or an empty parse result all fall back
        // to the fixed default start value, so STARTTIME is never blank.
        if ("".equals(fromDate)) {
            fromDate = "19700101_000000";
        }

        String deviceId = DotcomConfig.selfId();

        StringBuilder results = new StringBuilder(STRINGBUILDERMEM);
        // The two header lines name this device and the start value, so the combined output from
        // many nodes can be split per device.
        results.append("DEVICE="+deviceId+"\n");
        results.append("STARTTIME="+fromDate+"\n");

        String jspNameVar = "/imadmin/logs.jsp";

        IMBaseFieldManager fieldManager = DBLayoutFactory.getDefaultFieldManager (session, "schLog");

        TableDescriptor desc = new TableDescriptor (jspNameVar, true, true, true, false);
        TableProperties tprop = new TableProperties();

        desc.setFieldManager (fieldManager);
        desc.setTableProperties (tprop);
        desc.setSortDepth (3);

        try
        {
            // The first query reuses m_tparams with a descending sort, page size 1 and filters on
            // 0LED bounded by fromDate and on action 'timestamp', so it yields at most one row.
            // The caller's filters and sort are saved first.
            DBLogsResult tres[] = new DBLogsResult[2];

            // remember the current Values
            Properties oldTParamsFilters = m_tparams.getFilters();
            String [] oldSort = m_tparams.getSort();

            m_tparams.setSort (new String[] {"d_0LED"});// desc
            // add a filter to give back only one result
            Properties filters = new Properties();
            filters.setProperty ("0LED", "(-"+fromDate+")()()");
            filters.setProperty ("0LAC", "timestamp");
            m_tparams.setFilters(filters);
            m_tparams.setPageSize(1);
            desc.setTableParams(m_tparams);

            String [] cFields = new String [] {"0LAC", "0LOI", "0LED"};
            tres[0] = new DBLogsResult (desc, session, cFields, false);
            desc.setResult (tres[0]);

            Table tab     = new Table (desc);
            results.append (tab.getURLEncodedPageContent(CollectedLogsResult.ROWLIMIT));

            // reset back the old Values
            m_tparams.setFilters(oldTParamsFilters);
            m_tparams.setSort(oldSort);
            m_tparams.setPageSize(0);
            desc.setTableParams(m_tparams);
            tres[1] = new DBLogsResult (desc, session, cFields, true);
            desc.setResult (tres[1]);

            tab = new Table (desc);
            results.append (tab.getURLEncodedPageContent(CollectedLogsResult.ROWLIMIT));
        }
        catch (Exception se)
        {
            Helper.ERRORLOG ("GetDBLogsTraversal.doJob", "EXCEPTION: "+Helper.throwable2String(se));
            // On failure this node contributes an empty string, dropping even its DEVICE and
            // STARTTIME lines, while doAndCall still concatenates whatever the children return.
            return "";
        }
        return results.toString ();
    }

    @Override
    protected String [] getChildren ()
    {
        try
        {
            // Child ids come from this device's configuration; an IMException is logged and null
            // is returned, which amILeaf and doAndCall both treat as having no children.
            return DotcomConfig.selfChildren();
        }
        catch (IMException e)
        {
            Helper.ERRORLOG ("GetDBLogsTraversal.getAllChilds", "EXCEPTION: "+Helper.throwable2String(e));
        }
        return null;
    }

    public void readParams (IMSession session) {
    }

    @Override
    protected void addParams (IMSession session)
    {
        if (m_tparams == null) {
            Helper.ERRORLOG ("GetDBLogsTraversal.addParams", "ERROR: m_tparams is NULL");
            return;
        }

        try {
            MultipartRequest param = session.getMpRequest();
            Properties filter   = m_tparams.getFilters();

            if (filter != null)
            {
                // Each filter key k is forwarded as parameter qf_k, the prefix that preDoJob
                // collects on the receiving node, and cFields carries the field list, so the
                // children query with the same filters and fields.
                Enumeration<?> f = filter.propertyNames ();
                while (f.hasMoreElements())
                {
                    String key   = (String)f.nextElement();
                    String value = (String)filter.get(key);
                    param.addOrReplaceParam ("qf_"+key, value, 0);
                }
            }

            Helper.DEBUG ("DBLogs cFields added:"+m_tparams.getFieldsParamsValue());
            param.addOrReplaceParam ("cFields", m_tparams.getFieldsParamsValue(), 0);
        } catch (Exception e) {
            Helper.ERRORLOG ("GetDBLogsTraversal.addParams", "EXCEPTION: "+Helper.throwable2String(e));
        }
    }
}
