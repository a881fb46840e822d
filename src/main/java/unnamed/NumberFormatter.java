/*
 * Formats whole numbers with US symbols, so 1234567 always becomes "1,234,567" whatever the device
 * locale; a new DecimalFormat is built on every call.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Amounts as the screens show them, with thousands separated by commas.
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String format(long number) {
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }
}
