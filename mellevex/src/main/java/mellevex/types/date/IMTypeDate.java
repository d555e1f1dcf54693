package mellevex.types.date;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public class IMTypeDate
{
    private static final DateTimeFormatter FORMAT =
        DateTimeFormatter.ofPattern("uuuuMMdd_HHmmss").withResolverStyle(ResolverStyle.STRICT);

    /**
     * @param date yyyyMMdd, optionally followed by HHmmss after a space or '_'
     * @param rangeStart true when the date starts a range (a missing time is 000000), false when
     *        it ends one (a missing time is 235959)
     * @return the date as yyyyMMdd_HHmmss, or "" when it doesn't parse
     */
    public static String parseDate(String date, boolean rangeStart)
    {
        String d = date.trim().replace(' ', '_');
        if (d.length() == 8) {
            d += rangeStart ? "_000000" : "_235959";
        }
        try {
            LocalDateTime.parse(d, FORMAT);
            return d;
        } catch (DateTimeParseException e) {
            return "";
        }
    }
}
