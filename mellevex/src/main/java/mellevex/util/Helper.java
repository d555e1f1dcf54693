/*
 * Writes error and debug lines to standard error and offers small string helpers.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Helper
{
    public static void ERRORLOG(String where, String message)
    {
        System.err.println("ERROR " + where + ": " + message);
    }

    public static void ERRORLOG(String message)
    {
        System.err.println("ERROR " + message);
    }

    /**
     * Printed only when the settings switch DEBUG on.
     */
    public static void DEBUG(String message)
    {
        // The setting is read on each call, so only the exact text "true" turns debug output on.
        if ("true".equals(IMEnvBase.getEnv("DEBUG"))) {
            System.err.println("DEBUG " + message);
        }
    }

    public static String throwable2String(Throwable t)
    {
        StringWriter sw = new StringWriter();
        // The full stack trace, causes included, is captured as text instead of being printed.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String toString(String[] values)
    {
        // A null array gives the text "null", and an empty array gives "".
        return values == null ? "null" : String.join(",", values);
    }

    /**
     * Replaces every occurrence of from in src by to.
     */
    public static String replace(String src, String from, String to)
    {
        return src.replace(from, to);
    }
}
