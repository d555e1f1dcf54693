package mellevex.layout;

/**
 * The mode a layout is shown in.
 */
public class OperatingMode
{
    private String m_name;

    public OperatingMode(String name)
    {
        m_name = name;
    }

    public boolean equalsStrict(OperatingMode mode)
    {
        return mode != null && m_name.equals(mode.m_name);
    }
}
