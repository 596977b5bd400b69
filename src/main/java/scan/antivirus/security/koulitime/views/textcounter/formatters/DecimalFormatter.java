package scan.antivirus.security.koulitime.views.textcounter.formatters;

import java.text.DecimalFormat;

/**
 * Formats a counter value with grouping and at most one decimal, e.g. 1234.56 as "1,234.6".
 */
public class DecimalFormatter {

    private final DecimalFormat format = new DecimalFormat("#,##0.#");

    public String format(float value) {
        return format.format(value);
    }
}
