package mellevex.imtables;

public class CollectedLogsResult
{
    /** The most rows a server answers per query. */
    public static final int ROWLIMIT = 10000;
}
