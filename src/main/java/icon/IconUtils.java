package icon;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextComponent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

/**
 * Static helpers shared by the client: date and time text, packed ints, hex and IP text, style
 * tables and small listeners for text fields.
 */
class IconUtils {
    private static final Color[] FONT_COLORS = { Color.black, Color.blue, Color.white, Color.green,
            Color.gray, Color.yellow, Color.orange, Color.red };
    private static final String[] FONT_COLOR_NAMES = { "Black", "Blue", "White", "Green", "Gray", "Yellow",
            "Orange", "Red" };
    private static final String[] JUSTIFICATIONS = { "Center", "Left Justify", "Right Justify" };
    private static final String[] BORDERS = { "No Border", "Black Border", "3D Raised Border", "3D Recessed Border" };

    // ---------------------------------------------------------------- dates and times

    /**
     * Date text for a time value, read as unsigned 32 bits (so -1 is 4294967295). With time the
     * value is seconds since 01/01/1970 and the text is "MM/DD/YYYY HH:MM:SS"; without, the value
     * is a day number (seconds / 86400) and the text is "MM/DD/YYYY". No time zone is applied, so a
     * day number and the seconds within that day give the same date. Only dateFormat 0 (month
     * first) is known; every value gives that layout.
     */
    static String decodeUSDate(long value, int dateFormat, boolean withTime) {
        value &= 0xFFFFFFFFL;
        if (!withTime)
            return formatDate(LocalDate.ofEpochDay(value));
        LocalDateTime t = LocalDateTime.ofEpochSecond(value, 0, ZoneOffset.UTC);
        return formatDate(t.toLocalDate())
                + String.format(Locale.ROOT, " %02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond());
    }

    private static String formatDate(LocalDate d) {
        return String.format(Locale.ROOT, "%02d/%02d/%04d", d.getMonthValue(), d.getDayOfMonth(), d.getYear());
    }

    /**
     * The inverse of decodeUSDate: "MM/DD/YYYY HH:MM:SS" to seconds, or "MM/DD/YYYY" to a day
     * number. Surrounding blanks are ignored; any other text throws NumberFormatException.
     */
    static long encodeUSDate(String text, int dateFormat, boolean withTime) {
        String[] parts = text.trim().split("\\s+");
        String[] d = parts[0].split("/");
        if (d.length != 3 || parts.length != (withTime ? 2 : 1))
            throw new NumberFormatException("Not a date: " + text);
        try {
            LocalDate date = LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[0]), Integer.parseInt(d[1]));
            if (!withTime)
                return date.toEpochDay();
            String[] t = parts[1].split(":");
            if (t.length != 3)
                throw new NumberFormatException("Not a time: " + text);
            return date.atTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]))
                    .toEpochSecond(ZoneOffset.UTC);
        } catch (DateTimeException e) {
            throw new NumberFormatException("Not a date: " + text);
        }
    }

    /**
     * Seconds as "DD:HH:MM:SS" (11 characters up to 99 days), or with showDays false as
     * "HH:MM:SS" where the hours are not cut at 24.
     */
    static String encodeTime(int seconds, boolean showDays) {
        if (!showDays)
            return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.ROOT, "%02d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24,
                seconds / 60 % 60, seconds % 60);
    }

    /**
     * The inverse of encodeTime: up to four ':'-separated fields read from the right as seconds,
     * minutes, hours and days. Other text throws NumberFormatException.
     */
    static int decodeTime(String text) {
        final int[] unit = { 1, 60, 3600, 86400 };
        String[] f = text.trim().split(":");
        if (f.length > unit.length)
            throw new NumberFormatException("Not a time: " + text);
        int seconds = 0;
        for (int i = 0; i < f.length; i++)
            seconds += Integer.parseInt(f[f.length - 1 - i]) * unit[i];
        return seconds;
    }

    /** A server time token as unsigned 32-bit seconds; text that is no number gives 0. */
    static long stringTimeToLong(String time) {
        try {
            return Long.parseLong(time) & 0xFFFFFFFFL;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- packed ints

    /** The top n bits of value, right-aligned and unsigned. */
    static int getSignificantBits(int n, int value) {
        return value >>> (32 - n);
    }

    /**
     * Packs the object style read back with getSignificantBits: bits 31-30 justification, 29-27
     * font colour, 26-24 font size, 23-0 background RGB.
     */
    static int packObjectProperties(int background, int fontSize, int fontColor, int justification) {
        return (justification & 3) << 30 | (fontColor & 7) << 27 | (fontSize & 7) << 24 | (background & 0xFFFFFF);
    }

    /**
     * Two shorts in one int (high word first), or four bytes in one int (first byte highest).
     */
    static class BitChange {
        short high, low;
        int merge;

        BitChange(int merge) {
            this.merge = merge;
            high = (short) (merge >> 16);
            low = (short) merge;
        }

        BitChange(short high, short low) {
            this.high = high;
            this.low = low;
            merge = high << 16 | (low & 0xFFFF);
        }

        BitChange(short a, short b, short c, short d) {
            merge = (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF);
        }
    }

    // ---------------------------------------------------------------- style tables

    /** Font size index to points: 8, 10, ... 22. */
    static int resolveFontSize(int index) {
        return 8 + 2 * index;
    }

    static Color resolveFontColor(int index) {
        return FONT_COLORS[index];
    }

    /** The index of a font colour; a colour outside the table gives 0 (black). */
    static int resolveFontColor(Color c) {
        int i = Arrays.asList(FONT_COLORS).indexOf(c);
        return i < 0 ? 0 : i;
    }

    static String resolveFontColorStr(int index) {
        return FONT_COLOR_NAMES[index];
    }

    static String resolveJustification(int justification) {
        return JUSTIFICATIONS[justification];
    }

    static String resolveBorder(int border) {
        return BORDERS[border];
    }

    // ---------------------------------------------------------------- numbers as text

    /** value rounded (half up) to the given number of decimals, with a '.' in any locale. */
    static String setAccuracy(float value, int decimals) {
        DecimalFormat f = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        f.setMinimumFractionDigits(decimals);
        f.setMaximumFractionDigits(decimals);
        f.setRoundingMode(RoundingMode.HALF_UP);
        // The float's shortest decimal text is rounded, so 0.45f gives 0.5 and not 0.4.
        if (Float.isNaN(value) || Float.isInfinite(value))
            return f.format(value);
        return f.format(new BigDecimal(Float.toString(value)));
    }

    /** Decimal text as upper-case hex of its low 32 bits ("-1" gives "FFFFFFFF"). */
    static String LongToHex(String decimal) {
        return Long.toHexString(Long.parseLong(decimal) & 0xFFFFFFFFL).toUpperCase();
    }

    /** hex left-padded with '0' to width characters; longer text is kept whole. */
    static String HexFormat(String hex, int width) {
        StringBuffer b = new StringBuffer(hex);
        while (b.length() < width)
            b.insert(0, '0');
        return b.toString();
    }

    /**
     * Hex text to its value. An empty text (the login screen's key field left blank) gives 0;
     * other non-hex text throws NumberFormatException.
     */
    static long HexToLong(String hex) {
        return hex.length() == 0 ? 0 : Long.parseLong(hex, 16);
    }

    /** Up to 8 hex digits to an int; a trailing 'h' (as shown in hex fields) is ignored. */
    static int hexToInt(String hex) {
        if (hex.endsWith("h") || hex.endsWith("H"))
            hex = hex.substring(0, hex.length() - 1);
        return (int) Long.parseLong(hex, 16);
    }

    /** An int as dotted IP text, most significant byte first. */
    static String intToIP(int ip) {
        return (ip >>> 24) + "." + (ip >>> 16 & 0xFF) + "." + (ip >>> 8 & 0xFF) + "." + (ip & 0xFF);
    }

    /** The inverse of intToIP; anything but four numbers 0-255 throws NumberFormatException. */
    static int IPtoInt(String dotted) {
        String[] f = dotted.trim().split("\\.");
        if (f.length != 4)
            throw new NumberFormatException("Not an IP address: " + dotted);
        int ip = 0;
        for (int i = 0; i < 4; i++) {
            int b = Integer.parseInt(f[i]);
            if (b < 0 || b > 255)
                throw new NumberFormatException("Not an IP address: " + dotted);
            ip = ip << 8 | b;
        }
        return ip;
    }

    // ---------------------------------------------------------------- lists

    /**
     * Adds one item per variable name of an lvar reply ('\n'-separated names, "fail" for none).
     * The items get no listener of their own, so their action events reach the menu's listeners,
     * with the name as the action command.
     */
    static void getVariableList(String lvarReply, PopupMenu menu) {
        if (lvarReply.equals("fail"))
            return;
        for (String name : lvarReply.split("\n")) {
            name = name.trim();
            if (name.length() > 0)
                menu.add(new MenuItem(name));
        }
    }

    /**
     * Fills choice with names in alphabetical order (ignoring case) and reorders descriptions to
     * match the choice. names keeps the server's order, which server indexes refer to.
     */
    static void sort(Vector names, Choice choice, Vector descriptions) {
        Integer[] order = new Integer[names.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        Arrays.sort(order, (a, b) -> ((String) names.elementAt(a)).compareToIgnoreCase((String) names.elementAt(b)));
        Vector sorted = new Vector();
        for (int i : order) {
            choice.add((String) names.elementAt(i));
            sorted.addElement(descriptions.elementAt(i));
        }
        descriptions.removeAllElements();
        descriptions.addAll(sorted);
    }

    /**
     * Puts "{" into every empty field of a '}'-separated list ("a}}b" gives "a}{}b"), because
     * StringTokenizer skips empty fields. A lone "{" token stands for an empty value.
     */
    static String insertNullSeparators(String s) {
        StringBuffer b = new StringBuffer(s);
        for (int i = b.indexOf("}}"); i > -1; i = b.indexOf("}}", i + 1))
            b.insert(i + 1, '{');
        return b.toString();
    }

    // ---------------------------------------------------------------- mouse and cursor

    static void setCursor(Component c, int cursorType) {
        c.setCursor(Cursor.getPredefinedCursor(cursorType));
    }

    /**
     * True for a right-button press or release, and for the platform's popup trigger. The button
     * is checked too because the trigger is set on press on some systems and on release on others.
     */
    static boolean isPopupMenuClick(MouseEvent e) {
        return e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger();
    }

    /**
     * Shared by the text fields of a dialog: a left click into a field other than the one
     * highlighted last selects the field's whole text, so typing replaces it. A further click
     * in the same field places the caret as usual, and a dragged selection is kept.
     */
    static class GroupHighlightControl extends MouseAdapter {
        private Object highlighted;

        public void mouseReleased(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1 || e.getSource() == highlighted)
                return;
            TextComponent tc = (TextComponent) e.getSource();
            highlighted = tc;
            if (tc.getSelectionStart() == tc.getSelectionEnd())
                tc.selectAll();
        }
    }

    // ---------------------------------------------------------------- key filters

    /**
     * Drops typed characters that the field's text cannot hold. Control keys (Enter, Backspace,
     * Ctrl+V, ...) always pass. The field comes from the event, so one instance can serve many.
     */
    static class KeyFilter extends KeyAdapter {
        private final String allowed;

        KeyFilter(String allowed) {
            this.allowed = allowed;
        }

        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            if (!Character.isISOControl(c) && allowed.indexOf(c) < 0)
                e.consume();
        }
    }

    /**
     * Date or date-time entry in a java.awt.TextField: digits, '/', ' ' and ':'. Every date format
     * uses these characters, so dateFormat changes nothing here.
     */
    static class DateKeyHandler extends KeyFilter {
        DateKeyHandler(int dateFormat) {
            super("0123456789/ :");
        }
    }

    /** DateKeyHandler for Swing text fields. */
    static class DateKeyHandlerX extends DateKeyHandler {
        DateKeyHandlerX(int dateFormat) {
            super(dateFormat);
        }
    }

    /** Hex entry: hex digits and the trailing 'h'. */
    static class HexKeyHandler extends KeyFilter {
        HexKeyHandler() {
            super("0123456789abcdefABCDEFhH");
        }
    }

    /** DD:HH:MM:SS entry: digits and ':'. */
    static class TimeKeyHandler extends KeyFilter {
        TimeKeyHandler() {
            super("0123456789:");
        }
    }
}
