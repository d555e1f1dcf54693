package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class DotcomTraversal
{
    /**
     * Initial capacity, in chars, of each result buffer.
     */
    public static final int STRINGBUILDERMEM = 256*1024;

    private boolean m_isParallel;

    public DotcomTraversal () {
        m_isParallel = false;
    }

    /**
     * gets from the request parameter in the IMSession the type 
     * of a traversal to be created and returns an instance of this 
     * traversal.
     * 
     * @param session
     * @return null if an error occurred otherwise the traversal created
     */
    public static final DotcomTraversal createTraversal (IMSession session)
    {
        String type;
        try {
            type = session.getMpRequest().getParameter("cTraversalType");            
        } catch (IOException e) {
            Helper.ERRORLOG ("DotcomTraversal.createTraversal", "EXCEPTION: " + Helper.throwable2String(e));
            return null;
        }

        if (type != null) {
            try {
                // Loaded without initialization and checked against DotcomTraversal before
                // instantiation. A missing class, a failed check or a missing no-arg constructor
                // all return null.
                Class<?> traclass = Class.forName (type, false, DotcomTraversal.class.getClassLoader());
                if (!DotcomTraversal.class.isAssignableFrom(traclass)) {
                    Helper.ERRORLOG ("DotcomTraversal.createTraversal", "Couldn't instantiate type: "+type);
                    return null;
                }
                return traclass.asSubclass(DotcomTraversal.class).newInstance();
            } catch (Exception e) {
                Helper.ERRORLOG ("DotcomTraversal.createTraversal", "Couldn't instantiate type: "+type);
                return null;
            }
        } else {
            Helper.ERRORLOG ("DotcomTraversal.createTraversal", "Couldn't find type parameter");
            return null;
        }
    }

    /**
     * Classes that "traverse" the network need to implement this method to say
     * if this object is a leaf, meaning: that there are no lower sites defined
     * for this object.
     *
     * @return true if is a leaf
     */
    protected abstract boolean amILeaf ();

    protected abstract String[] getChildren ();

    /**
     * This method gets called from doAndCall only once per "this" DotcomTraversal object.
     * It is the method where the main job is done.
     * 
     * @param session
     * @param topLevel true if this is the first node that is called
     */
    protected abstract String doJob (IMSession session, boolean amILeaf, boolean topLevel);

    /**
     * This method gets called at the end of the traversal, after the results of this node
     * and of the underlying servers have been collected.
     * @param session
     * @param amILeaf true if this node has no children
     * @param partialResult the collected result
     * @return String A result replacing the collected one, or null to keep the collected result
     */
    protected String doPostJob (IMSession session, boolean amILeaf, String partialResult)
    {
        return null;
    }

    /**
     * 
     * @param a StringBuilder where to append to
     * @param ob StringBuilder where to append from
     * @return a StringBuilder where the results are appended
     */
    protected StringBuilder concat (StringBuilder a, StringBuilder ob)
    {
        a.append(ob);
        return a;
    }

    protected void addParams (IMSession session)
    {
    }

    /**
     * 
     * @param topLevel true if this is the first node that is called
     */
    protected void preDoJob (IMSession session, boolean topLevel) {
    }

    public abstract void readParams (IMSession session) throws IOException;

    public void setParallel ()
    {
        m_isParallel = true;
    }

    protected Properties getRequestHeaders () {
        return null;
    }

    protected Properties getResponseHeaders () {
        return null;
    }

    protected Properties concatResponseHeaders (Properties a, Properties b) {
        return null;
    }

    /**
     * Call the job on all the nodes of the traversal: this node and all of its childs.
     * Returns to the parent the concatenation of the result of "this" node with
     * the results of all the childs.
     * 
     * @param session
     */
    public final String doAndCall (IMSession session) throws IOException, SQLException, IMException {
        return doAndCall (session, true);
    }

    /**
     * Order is fixed: preDoJob, then doJob once, then the children's results appended after this
     * node's own in getChildren order, then response headers, then doPostJob.
     */
    public final String doAndCall (IMSession session, boolean topLevel) throws IOException, SQLException, IMException {
        MultipartRequest param = session.getMpRequest();
        boolean amILeaf = amILeaf();
        StringBuilder result   = new StringBuilder(STRINGBUILDERMEM);
        Properties responseHeaders = getResponseHeaders ();

        preDoJob (session, topLevel);
        Helper.DEBUG ("DotcomTraversal doAndCall runs");

        if (!amILeaf)
        {
            String [] childs = getChildren();
            if (childs != null)
            {
                Helper.DEBUG ("DotcomTraversal childs: "+Helper.toString(childs));

                // addParams and cTraversalType are set before any task starts, so every RemoteTask
                // forwards them. This node's doJob runs while the children are working.
                if (m_isParallel)
                {
                    addParams (session);
                    String traversalType = this.getClass().getName();
                    param.addOrReplaceParam ("cTraversalType", traversalType, 0);
                    Helper.DEBUG ("DotcomTraversal cTraversalType defined: "+traversalType);

                    // Duplicate child ids share one entry. The later task replaces the earlier,
                    // and its result is appended once for each occurrence.
                    Map<String,RemoteTask> tasks = new HashMap<String, RemoteTask> ();
                    for (int i = 0; i < childs.length; i++) {
                        String child = childs[i];

                        RemoteTask task = new RemoteTask (session, child, getRequestHeaders());
                        tasks.put (child, task);
                        task.start ();
                    }

                    // Do My Work
                    String j = doJob (session, amILeaf, topLevel);
                    if (j != null) {
                        result.append (j);
                    }

                    // Joining in child order keeps the concatenation order the same as in the
                    // sequential branch.
                    for (int i = 0; i < childs.length; i++) {
                        RemoteTask r = tasks.get(childs[i]);
                        if (r != null)
                        {
                            try {
                                r.join();
                                StringBuilder a = new StringBuilder (STRINGBUILDERMEM);
                                String s = r.getResult();
                                if (s != null) {
                                    a.append(s);
                                }
                                result = concat (result, a);
                                responseHeaders = concatResponseHeaders (responseHeaders, r.getRspHeaders());
                            } catch (InterruptedException e) {
                                Helper.ERRORLOG ("DotcomTraversal Parallel: ", Helper.throwable2String(e));
                            }
                        }
                    }
                }
                else
                { // sequential
                    // Do My Work
                    String j = doJob (session, amILeaf, topLevel);
                    if (j != null) {
                        result.append (j);
                    }

                    addParams (session);

                    // Call Childs
                    String traversalType = this.getClass().getName();
                    param.addOrReplaceParam ("cTraversalType", traversalType, 0);
                    Helper.DEBUG ("DotcomTraversal cTraversalType defined: "+traversalType);

                    // Children are called one after another. A null page adds nothing but still
                    // goes through concat.
                    for (int i = 0; i < childs.length; i++) {
                        String child = childs[i];
                        StringBuilder a = new StringBuilder (STRINGBUILDERMEM);
                        Properties response = new Properties ();
                        String s = Dotcom.getMultipartHttpPage (child, "/dotcom/traverse.jsp", 
                                param, getRequestHeaders(), response);
                        if (s != null) {
                            a.append(s);
                        }
                        result = concat (result, a);
                        responseHeaders = concatResponseHeaders (responseHeaders, response);
                    }
                }
            } else {
                // Do My Work
                String j = doJob (session, amILeaf, topLevel);
                if (j != null) {
                    result.append (j);
                }
            }
        } else {
            // Do My Work
            String j = doJob (session, amILeaf, topLevel);
            if (j != null) {
                result.append (j);
            }
        }
        // adding headers from all absorbed traversals, the aggregated headers are taken
        if (responseHeaders != null ) {
            Enumeration<?> headers = responseHeaders.propertyNames();
            while (headers.hasMoreElements()) {
                String header = (String)headers.nextElement();
                session.response.setHeader (header, responseHeaders.getProperty(header));
            }
        }
        // Do Ending Work
        String s = doPostJob (session, amILeaf, result.toString());
        if (s != null) {
            result = new StringBuilder(s);
        }
        Helper.DEBUG ("DotcomTraversal result: "+result);
        return result.toString();
    }
}
