package mellevex.taskd;

import java.util.ArrayList;
import java.util.List;

/**
 * What a running script is given: it collects the tasks the script starts, which the runner
 * starts after the script.
 */
public class IMScriptContext
{
    private List<String> m_startedTasks = new ArrayList<String>();

    public void startTask(String task)
    {
        m_startedTasks.add(task);
    }

    public List<String> getStartedTasks()
    {
        return m_startedTasks;
    }
}
