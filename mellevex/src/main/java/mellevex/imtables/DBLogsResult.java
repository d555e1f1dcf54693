/*
 * Builds one SQL select over the scheduler log table from the descriptor's field manager and table
 * params, runs it on the shared connection and keeps each row as strings. The constructor does all
 * the work in order: the field list, then the where clause with its bound values, then the order
 * by, then the query. The getters only hand back what it stored. A field the field manager doesn't
 * know makes getDbExpression throw an IMException before any query runs.
 */
package mellevex.imtables;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.tables.TableDescriptor;
import mellevex.tables.TableParams;
import mellevex.types.date.IMTypeDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the scheduler log table, read at once, filtered, sorted and paged as the
 * descriptor's table params say. The filter of 0LED is "(from-to)", or "(from+to)" when it holds
 * a '+' (either side may be empty, a side that doesn't parse is left out) followed by groups that
 * carry nothing here; any other filter is the value the field must equal.
 */
public class DBLogsResult
{
    private String[] m_fields;
    private List<String[]> m_rows = new ArrayList<String[]>();

    /**
     * @param addParamsFields also the fields of the table params
     */
    public DBLogsResult(TableDescriptor desc, IMSession session, String[] fields, boolean addParamsFields)
        throws SQLException, IMException
    {
        TableParams params = desc.getTableParams();
        IMBaseFieldManager fm = desc.getFieldManager();
        // The given fields come first, and a params field that is already listed is dropped. So
        // each column appears once, and m_fields[i] is result column i+1.
        Set<String> all = new LinkedHashSet<String>(List.of(fields));
        if (addParamsFields) {
            all.addAll(List.of(params.getFields()));
        }
        m_fields = all.toArray(new String[0]);

        StringBuilder sql = new StringBuilder("select ");
        for (int i = 0; i < m_fields.length; i++) {
            sql.append(i > 0 ? "," : "").append(fm.getDbExpression(m_fields[i]));
        }
        // The always-true 1=1 lets every filter condition start with " and ".
        sql.append(" from ").append(IMEnvBase.getEnv("SCHEDULERLOGTBL")).append(" where 1=1");
        List<String> values = new ArrayList<String>();
        // Placeholders and values are added in the same order, so values.get(i) binds parameter
        // i+1.
        for (String field : params.getFilters().stringPropertyNames()) {
            String text = params.getFilters().getProperty(field);
            String expr = fm.getDbExpression(field);
            if (!"0LED".equals(field)) {
                sql.append(" and ").append(expr).append("=?");
                values.add(text);
                continue;
            }
            // Take "(D1-D2)" with two 8-digit dates: close is 18, range is the 17 chars inside,
            // sep is 8, and from and to get the times 000000 and 235959. Text with no separator
            // adds no condition.
            int close = text.indexOf(')');
            String range = text.startsWith("(") ? text.substring(1, close == -1 ? text.length() : close) : text;
            int sep = range.indexOf('+') != -1 ? range.indexOf('+') : range.indexOf('-');
            if (sep != -1) {
                String from = IMTypeDate.parseDate(range.substring(0, sep), true);
                String to = IMTypeDate.parseDate(range.substring(sep + 1), false);
                if (from.length() > 0) {
                    sql.append(" and ").append(expr).append(">=?");
                    values.add(from);
                }
                if (to.length() > 0) {
                    sql.append(" and ").append(expr).append("<=?");
                    values.add(to);
                }
            }
        }
        String[] sort = params.getSort();
        // Only the first getSortDepth entries are used. The two-char prefix is cut off, and any
        // entry not starting with d_ sorts ascending.
        for (int i = 0; i < sort.length && i < desc.getSortDepth(); i++) {
            sql.append(i > 0 ? "," : " order by ").append(fm.getDbExpression(sort[i].substring(2)))
                .append(sort[i].startsWith("d_") ? " desc" : " asc");
        }
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement(sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                stmt.setString(i + 1, values.get(i));
            }
            // Only the first page is read, and a page size of 0 sets no row limit.
            stmt.setMaxRows(params.getPageSize());
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                String[] row = new String[m_fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 1);
                }
                m_rows.add(row);
            }
        }
    }

    /**
     * Both getters hand back the stored array and list themselves, not copies.
     */
    public String[] getFields()
    {
        return m_fields;
    }

    public List<String[]> getRows()
    {
        return m_rows;
    }
}
