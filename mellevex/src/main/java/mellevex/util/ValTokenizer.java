package mellevex.util;

import java.util.NoSuchElementException;

/**
 * Splits a string at a delimiter. Unlike StringTokenizer an empty field between two delimiters
 * is a token (""), so "a\n\nb" gives "a", "" and "b".
 */
public class ValTokenizer
{
    private String m_str;
    private char m_delim;
    private int m_pos = 0;

    public ValTokenizer(String str, char delim)
    {
        m_str = str;
        m_delim = delim;
    }

    public boolean hasMoreTokens()
    {
        return m_pos <= m_str.length();
    }

    public String nextToken()
    {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException();
        }
        int end = m_str.indexOf(m_delim, m_pos);
        if (end == -1) {
            end = m_str.length();
        }
        String token = m_str.substring(m_pos, end);
        m_pos = end + 1;
        return token;
    }
}
