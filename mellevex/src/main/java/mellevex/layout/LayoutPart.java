package mellevex.layout;

/**
 * A part of a layout that holds macros.
 */
public class LayoutPart
{
}
