package com.valmera.gold_valley_zavod;

/**
 * Formats number text for display: the integer part is grouped in threes with a plain space and
 * everything from the first "." on is kept as it is. Readers undo it with
 * replace(" ", "").replace(",", ".").
 */
public class Decimal_formatter {

    /**
     * Examples: "1234567" gives "1 234 567", "-1234.50" gives "-1 234.50", "12." stays "12." and
     * "0.0" stays "0.0". Spaces already in the text are removed first, so formatting twice gives
     * the same result. Null or "" gives "".
     */
    public static String getDecimalFormattedString(String value) {
        if (value == null || value.equals("")) return "";

        String s = value.replace(" ", "");
        String sign = "";
        if (s.startsWith("-")) {
            sign = "-";
            s = s.substring(1);
        }

        String butun = s;
        String kasr = "";
        int nuqta = s.indexOf('.');
        if (nuqta >= 0) {
            butun = s.substring(0, nuqta);
            kasr = s.substring(nuqta);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < butun.length(); i++) {
            // A space goes before every group of three digits counted from the right.
            if (i > 0 && (butun.length() - i) % 3 == 0) {
                sb.append(' ');
            }
            sb.append(butun.charAt(i));
        }

        return sign + sb + kasr;
    }
}
