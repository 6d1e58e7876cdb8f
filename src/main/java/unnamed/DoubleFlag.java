/*
 * Defines the double flag "measurement.test.double_flag" with default d2, turning raw string
 * values into Doubles.
 */
package unnamed;

import android.util.Log;

public final class DoubleFlag
extends Flag {
    public DoubleFlag(FlagFactory flagFactory, Double d2) {
        super(flagFactory, "measurement.test.double_flag", d2);
    }

    @Override
    public final Object parseValue(Object object) {
        // A non-String value throws ClassCastException here. "1.5" parses to 1.5; "abc" is logged
        // and yields null.
        String string = (String)object;
        try {
            return Double.parseDouble(string);
        }
        catch (NumberFormatException numberFormatException) {
            String string2 = this.getName();
            int n = String.valueOf(string2).length();
            int n2 = string.length();
            // The capacity of 27 covers "Invalid double value for " (25 characters) plus ": " (2);
            // valueOf makes a null name count as 4.
            Log.e("PhenotypeFlag", new StringBuilder(27 + n + n2).append("Invalid double value for ").append(string2).append(": ").append(string).toString());
            return null;
        }
    }
}
