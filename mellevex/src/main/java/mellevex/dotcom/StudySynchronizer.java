package mellevex.dotcom;

import mellevex.taskd.IMScriptContext;

public class StudySynchronizer
{
    /**
     * Hands the context a DotCom update task for the study.
     */
    public static void startTask(IMScriptContext context, String studyUID, boolean force)
    {
        context.startTask("DotCom update: study=" + studyUID + " force=" + force);
    }
}
