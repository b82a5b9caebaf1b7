// Stand-in for the PDF SDK's NativeDateUtilities, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** PDF date strings ("D:YYYYMMDDHHmmSSOHH'mm'") to dates and back. */
public final class NativeDateUtilities {
    private static final Pattern PDF_DATE = Pattern.compile(
            "^(?:D:)?(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?([Zz+\\-])?(\\d{2})?'?(\\d{2})?'?$");

    private NativeDateUtilities() {
    }

    /** The date of a PDF date string, or null when it is not one. */
    @Nullable
    public static Date stringToPdfDate(@NonNull String value) {
        Matcher m = PDF_DATE.matcher(value.trim());
        if (!m.matches()) {
            return null;
        }
        TimeZone zone = TimeZone.getTimeZone("UTC");
        String sign = m.group(7);
        if (sign != null && (sign.equals("+") || sign.equals("-"))) {
            int hours = m.group(8) != null ? Integer.parseInt(m.group(8)) : 0;
            int minutes = m.group(9) != null ? Integer.parseInt(m.group(9)) : 0;
            zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", sign, hours, minutes));
        }
        Calendar calendar = Calendar.getInstance(zone, Locale.US);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)),
                m.group(2) != null ? Integer.parseInt(m.group(2)) - 1 : 0,
                m.group(3) != null ? Integer.parseInt(m.group(3)) : 1,
                m.group(4) != null ? Integer.parseInt(m.group(4)) : 0,
                m.group(5) != null ? Integer.parseInt(m.group(5)) : 0,
                m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
        return calendar.getTime();
    }

    /** The PDF date string of a date, in UTC. */
    @NonNull
    public static String pdfDateToString(@NonNull Date date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTime(date);
        return String.format(Locale.US, "D:%04d%02d%02d%02d%02d%02dZ", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
}
