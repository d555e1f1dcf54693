/*
 * Checks a device tree for CWL servers placed under the wrong parent, where a device counts as CWL
 * when it reports itself database-only. doJob contributes nothing, so each node's collected result
 * is its children's output. doPostJob scans that output line by line, adds problem lines, and then
 * adds its own marker lines: foundCWL: when the device is database-only, and foundMultiple: when
 * it also has multiple clusters. Markers are passed up unchanged, so every ancestor sees the
 * markers of all its descendants.
 */
package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.StringTokenizer;

public class ValidateTraversal extends DotcomTraversal
{
    @Override
    protected boolean amILeaf ()
    {
        // if there are no childs it is a leaf
        return getChildren() == null;
    }
 
    @Override
    protected String doPostJob (IMSession session, boolean amILeaf, String fromChilds)
    {
        try {
            DotcomDevice self = DotcomConfig.selfDevice();
            String result = "";

            // A node that is not database-only flags any foundCWL line below it, and a
            // database-only node with a single cluster flags any foundMultiple line. Example: node
            // A, not database-only, receives "foundCWL:B" and appends a problem line naming B
            // under A.
            boolean illegalCWL  = !self.isDbOnly();
            boolean multiSingle = self.isDbOnly() && !self.hasMultipleClusters();

            if (fromChilds != null && !"".equals(fromChilds))
            {
                result += fromChilds;
                StringTokenizer tok = new StringTokenizer(fromChilds, "\n");
                while (tok.hasMoreElements()) {
                    String content = tok.nextToken();
                    if (illegalCWL && content.startsWith("foundCWL:")) {
                        // 9 and 14 are the lengths of the prefixes "foundCWL:" and
                        // "foundMultiple:", leaving just the device id.
                        String cwl = content.substring(9);
                        result += "Problem: '"+cwl+"' is a CWL server under a non-CWL server: '"+self.getId()+"'\n";
                    } else if (multiSingle && content.startsWith("foundMultiple:")) {
                        String cwl = content.substring(14);
                        result += "Problem: '"+cwl+"' is a Multiple Enterprise CWL server under a Single Enterprise CWL server: '"+self.getId()+"'\n";
                    }
                }
            }

            if (self.isDbOnly())
            {
                result += "foundCWL:"+self.getId()+"\n";
            }
            if (self.isDbOnly() && self.hasMultipleClusters())
            {
                result += "foundMultiple:"+self.getId()+"\n";
            }
            return result;
        }
        catch (Exception e)
        {
            Helper.ERRORLOG ("ValidateTraversal.doPostJob", "EXCEPTION: "+Helper.throwable2String(e));
        }
        // Returning null after an exception keeps the collected child output unchanged.
        return null;
    }
    /**
     * This method gets called from doAndCall only once per "this" DotcomTraversal object.
     * It is the method where the main job is done.
     *
     * @param session
     */
    @Override
    protected String doJob (IMSession session, boolean amILeaf, boolean topLevel)
    {
        return "";
    }

    @Override
    protected String [] getChildren ()
    {
        try
        {
            return DotcomConfig.selfChildren();
        }
        catch (IMException e)
        {
            Helper.ERRORLOG ("ValidateTraversal.getAllChilds", "EXCEPTION: "+Helper.throwable2String(e));
        }
        return null;
    }

    public void readParams (IMSession session) throws IOException {
    }
}
