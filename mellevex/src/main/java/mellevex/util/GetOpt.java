package mellevex.util;

/**
 * getopt-style option parser: optstring lists the option letters, a letter followed by ':' takes
 * an argument ("-tX" or "-t X"). Parsing stops at the first argument that is no option, or "--".
 */
public class GetOpt
{
    private String[] m_args;
    private String m_optstring;
    private int m_index = 0;
    private int m_pos = 1;
    private String m_argument = null;
    private int m_error = 0;

    public GetOpt(String[] args, String optstring)
    {
        m_args = args;
        m_optstring = optstring;
    }

    /**
     * @return the next option letter, "?" for an unknown option or a missing argument, or null
     *         after the last option
     */
    public String getNextOption()
    {
        m_argument = null;
        if (m_index >= m_args.length) {
            return null;
        }
        String arg = m_args[m_index];
        if (m_pos == 1 && (arg.length() < 2 || arg.charAt(0) != '-' || "--".equals(arg))) {
            if ("--".equals(arg)) {
                m_index++;
            }
            return null;
        }
        char c = arg.charAt(m_pos++);
        boolean last = m_pos >= arg.length();
        int i = c == ':' ? -1 : m_optstring.indexOf(c);
        if (i == -1) {
            m_error++;
            c = '?';
        } else if (i + 1 < m_optstring.length() && m_optstring.charAt(i + 1) == ':') {
            if (!last) {
                m_argument = arg.substring(m_pos);
            } else if (m_index + 1 < m_args.length) {
                m_argument = m_args[++m_index];
            } else {
                m_error++;
                c = '?';
            }
            last = true;
        }
        if (last) {
            m_index++;
            m_pos = 1;
        }
        return String.valueOf(c);
    }

    public String getArgument()
    {
        return m_argument;
    }

    /**
     * @return non-zero once an unknown option or a missing argument was met
     */
    public int getError()
    {
        return m_error;
    }
}
