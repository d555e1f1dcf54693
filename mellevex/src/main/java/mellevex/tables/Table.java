package mellevex.tables;

import mellevex.imtables.DBLogsResult;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Table
{
    private TableDescriptor m_desc;

    public Table(TableDescriptor desc)
    {
        m_desc = desc;
    }

    /**
     * @return at most rowLimit rows of the result, a line each: field=value pairs joined by '&amp;',
     *         the values URL-encoded (UTF-8)
     */
    public String getURLEncodedPageContent(int rowLimit)
    {
        DBLogsResult result = m_desc.getResult();
        String[] fields = result.getFields();
        StringBuilder page = new StringBuilder();
        for (String[] row : result.getRows().subList(0, Math.min(rowLimit, result.getRows().size()))) {
            for (int i = 0; i < fields.length; i++) {
                page.append(i > 0 ? "&" : "").append(fields[i]).append('=')
                    .append(URLEncoder.encode(row[i] == null ? "" : row[i], StandardCharsets.UTF_8));
            }
            page.append('\n');
        }
        return page.toString();
    }
}
