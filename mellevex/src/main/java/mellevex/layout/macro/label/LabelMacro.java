/*
 * Subclasses build their HTML at a given indent level. The helpers step that level by four spaces,
 * one step at a time.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

/**
 * The base of the label macros of a layout: each gives the HTML that stands for it.
 */
public abstract class LabelMacro
{
    public static final OperatingMode VIEWEREDITING = new OperatingMode("VIEWEREDITING");
    private static final String INDENT = "    ";

    protected LayoutPart m_container;

    public LabelMacro(LayoutPart container)
    {
        m_container = container;
    }

    public abstract void init() throws IMException;

    public abstract String getHtml(String indentLevel, OperatingMode operatingMode, LayoutDataSource datasource,
        String variableVal);

    public abstract void checkProperties() throws IMException;

    protected String indent(String level)
    {
        return level + INDENT;
    }

    protected String unIndent(String level)
    {
        // Only a trailing four-space step is removed, so an eight-space level becomes four spaces,
        // while "" or a shorter level comes back unchanged.
        return level.endsWith(INDENT) ? level.substring(0, level.length() - INDENT.length()) : level;
    }
}
