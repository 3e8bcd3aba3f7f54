/*
 * Stands in for the maker's shared library (publib): MyDecimalFormats, the preset number formats
 * returned by PubTool.getMyDecimalFormats().
 */
package tw.com.albert.publib;

import java.text.DecimalFormat;

/**
 * Preset formats. Name parts: nD = n decimals, G = grouping, nIF = n fixed integer digits, P =
 * percent. A set is not thread-safe; PubTool keeps one per thread.
 */
public class MyDecimalFormats {

    /** A DecimalFormat with toStr for whole and fractional numbers. */
    public static class MyDecimalFormat extends DecimalFormat {
        public MyDecimalFormat(String pattern) {
            super(pattern);
        }

        public String toStr(long number) {
            return format(number);
        }

        public String toStr(double number) {
            return format(number);
        }
    }

    /** "12345": no grouping, used for plain text, CSV and input fields. */
    public final MyDecimalFormat df_0D = new MyDecimalFormat("0");
    /** "12,345" */
    public final MyDecimalFormat df_0D_G = new MyDecimalFormat("#,##0");
    /** "05": at least two integer digits. */
    public final MyDecimalFormat df_2IF_0D = new MyDecimalFormat("00");
    /** "0042": at least four integer digits. */
    public final MyDecimalFormat df_4IF_0D = new MyDecimalFormat("0000");
    /** "1,234.5%" */
    public final MyDecimalFormat df_P_1D_G = new MyDecimalFormat("#,##0.0%");
    /** "12.34%" */
    public final MyDecimalFormat df_P_2D_G = new MyDecimalFormat("#,##0.00%");
}
