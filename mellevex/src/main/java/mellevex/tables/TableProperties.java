package mellevex.tables;

/**
 * How a table looks; nothing here sets it.
 */
public class TableProperties
{
}
