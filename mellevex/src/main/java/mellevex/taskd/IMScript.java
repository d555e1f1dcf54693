package mellevex.taskd;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A task script of the task daemon. main runs one script as the daemon does: args[0] names the
 * script class, the rest are its arguments.
 */
public abstract class IMScript
{
    protected abstract boolean parseArguments(String[] args, Properties props);

    protected abstract int runCommand(Properties props, int pri, IMScriptContext context);

    protected abstract String toPrintString(Properties props);

    protected abstract String getDisplayName(Properties props);

    /**
     * @return the resources the task locks while it runs
     */
    protected abstract List<String> getResources(Properties args);

    /**
     * @return the task's property, or null for a name the script doesn't know
     */
    protected String getProperty(String name, Properties args)
    {
        return null;
    }

    public static void main(String[] args) throws Exception
    {
        IMScript script = Class.forName(args[0]).asSubclass(IMScript.class).getDeclaredConstructor().newInstance();
        String[] scriptArgs = Arrays.copyOfRange(args, 1, args.length);
        Properties props = new Properties();
        if (!script.parseArguments(scriptArgs, props)) {
            System.err.println("Usage error: " + args[0] + " " + String.join(" ", scriptArgs));
            System.exit(2);
        }
        System.out.println("Task: " + script.getDisplayName(props));
        System.out.println(script.toPrintString(props));
        System.out.println("Resources: " + script.getResources(props));
        System.out.println("1PST: " + script.getProperty("1PST", props));
        IMScriptContext context = new IMScriptContext();
        int result = script.runCommand(props, 0, context);
        for (String task : context.getStartedTasks()) {
            System.out.println("Started task: " + task);
        }
        System.out.println("Result: " + result);
        System.exit(result);
    }
}
