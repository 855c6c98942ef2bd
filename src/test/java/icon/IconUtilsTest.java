/*
 * Checks IconUtils conversions between stored numbers and the text the panels show: US-style dates
 * from seconds or days since 1970, day:hour:minute:second durations, shorts packed into ints by
 * BitChange, packed object property bits, hex and dotted IP text, sorting into a Choice, and
 * marking empty '}' fields. Each test stands alone and needs no GUI or server. Only the date test
 * touches shared state: it replaces the JVM-wide default time zone and puts it back.
 */
package icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Choice;
import java.awt.Color;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.Test;

public class IconUtilsTest {

    @Test
    public void datesRoundTripInMonthFirstShapeGroupedByDay() {
        // No time zone may shift the text: a far-off default zone must change nothing.
        TimeZone zone = TimeZone.getDefault();
        // A zone far from UTC moves local midnight by most of a day, so a decode that used the
        // default zone would print a different date.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            checkDates();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void checkDates() {
        assertEquals("01/01/1970 00:00:00", IconUtils.decodeUSDate(0L, 0, true));
        // The last second of a day, so an off-by-one in the day split shows up as 11/30.
        assertEquals("11/29/2004 23:59:59", IconUtils.decodeUSDate(1101772799L, 0, true));
        // These are the first second, the last second of day 0, the first of day 1, a leap day
        // (951782400 / 86400 = 11016), a late 2004 second and the largest unsigned 32-bit value.
        for (long s : new long[] { 0L, 86399L, 86400L, 951782400L, 1101772799L, 4294967295L }) {
            String dateTime = IconUtils.decodeUSDate(s, 0, true);
            assertEquals(s, IconUtils.encodeUSDate(dateTime, 0, true));
            // The file panels print a date row from s/86400 above rows built from s.
            String date = IconUtils.decodeUSDate(s / 86400, 0, false);
            assertEquals(dateTime.substring(0, dateTime.indexOf(' ')), date);
            assertTrue(date, date.indexOf("/") == 2 && date.lastIndexOf("/") == 5 && date.length() == 10);
            // The padding spaces check that encoding ignores leading and trailing blanks.
            assertEquals(s / 86400, IconUtils.encodeUSDate(" " + date + " ", 0, false));
        }
    }

    @Test
    public void datesReadMinusOneAsUnsigned() {
        // -1 is read as the unsigned 32-bit value 4294967295, so it decodes to the same instant as
        // that value.
        assertEquals("02/07/2106 06:28:15", IconUtils.decodeUSDate(-1L, 0, true));
        assertEquals(IconUtils.decodeUSDate(4294967295L, 0, false), IconUtils.decodeUSDate(-1L, 0, false));
        // ObjectVariableBox sends the low 32 bits of what it encodes.
        assertEquals(-1, (int) IconUtils.encodeUSDate("02/07/2106 06:28:15", 0, true));
        assertEquals(4294967295L, IconUtils.stringTimeToLong("-1"));
        // Text that doesn't parse gives 0 instead of throwing.
        assertEquals(0L, IconUtils.stringTimeToLong("x"));
    }

    @Test
    public void timeIsDaysHoursMinutesSecondsAndRoundTrips() {
        // 93784 = 1·86400 + 2·3600 + 3·60 + 4, so the fields are days, hours, minutes and seconds.
        assertEquals("01:02:03:04", IconUtils.encodeTime(93784, true));
        // Without the day field, hours run past 24: 90000 s is 25 h.
        assertEquals("25:00:00", IconUtils.encodeTime(90000, false));
        for (int s : new int[] { 0, 59, 3600, 93784, 99 * 86400 + 86399 }) {
            String t = IconUtils.encodeTime(s, true);
            // Every value below 100 days gives the fixed DD:HH:MM:SS form of 11 characters.
            assertEquals(t, 11, t.length());
            assertEquals(s, IconUtils.decodeTime(t));
        }
        // ObjectVariableBox shows "01:02:03" for a zero day field and puts "00:" back to edit it.
        String shown = IconUtils.encodeTime(3723, true).substring(3);
        assertEquals(3723, IconUtils.decodeTime("00:" + shown));
        assertEquals(90000, IconUtils.decodeTime(IconUtils.encodeTime(90000, false)));
    }

    @Test
    public void badTextThrowsNumberFormatException() {
        // The cases are month 13, February 30, a missing time, the wrong separator, hour 25 and
        // non-digits.
        for (String s : new String[] { "13/01/2004 00:00:00", "02/30/2004 00:00:00", "01/01/2004", "01-01-2004 00:00:00",
                "01/01/2004 25:00:00", "ab/01/2004 00:00:00" })
            assertThrowsNFE(() -> IconUtils.encodeUSDate(s, 0, true));
        // With the flag false, only a date is accepted, so a time part fails.
        assertThrowsNFE(() -> IconUtils.encodeUSDate("01/01/2004 10:00:00", 0, false));
        assertThrowsNFE(() -> IconUtils.decodeTime("1:2:3:4:5"));
        assertThrowsNFE(() -> IconUtils.decodeTime("01:xx:00"));
        assertThrowsNFE(() -> IconUtils.hexToInt("12G4"));
        assertThrowsNFE(() -> IconUtils.HexToLong("h"));
        assertThrowsNFE(() -> IconUtils.IPtoInt("10.0.0"));
        assertThrowsNFE(() -> IconUtils.IPtoInt("10.0.0.256"));
    }

    /**
     * Any other exception is not caught and fails the test with its own error.
     */
    private static void assertThrowsNFE(Runnable r) {
        try {
            r.run();
            fail("no NumberFormatException");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void bitChangeMergesAndSplitsShortsHighWordFirst() {
        // A centred 800x600 frame: bit 15 of the width word makes the merge negative.
        IconUtils.BitChange size = new IconUtils.BitChange((short) (800 | 0x8000), (short) 600);
        assertTrue(size.merge < 0);
        // Going through a decimal string checks that the negative merge survives text storage.
        IconUtils.BitChange back = new IconUtils.BitChange(Integer.parseInt("" + size.merge));
        assertEquals(800, back.high & 0x3fff);
        assertTrue((back.high & 0x8000) != 0);
        assertEquals(600, back.low);
        // Negative halves come back intact, so the low short's sign bits don't spill into the high
        // one.
        IconUtils.BitChange loc = new IconUtils.BitChange(new IconUtils.BitChange((short) -5, (short) -7).merge);
        assertEquals(-5, loc.high);
        assertEquals(-7, loc.low);
        // sfhmi colour: 0x00RRGGBB, read back by new Color(int).
        IconUtils.BitChange rgb = new IconUtils.BitChange((short) 0, (short) 200, (short) 100, (short) 50);
        assertEquals(new Color(200, 100, 50), new Color(rgb.merge));
    }

    @Test
    public void packedPropertiesDecodeAsObjectPlaneReadsThem() {
        int p = IconUtils.packObjectProperties(0x12CCCCCC, 5, 6, 2);
        assertTrue(p < 0);
        assertEquals(2, IconUtils.getSignificantBits(2, p));         // justification
        assertEquals(6, IconUtils.getSignificantBits(5, p) & 0x7);   // font colour
        assertEquals(5, IconUtils.getSignificantBits(8, p) & 0x7);   // font size
        assertEquals(0xCCCCCC, p & 0xFFFFFF);
        // Insert's default 0x2CCCCCC is 12 pt; border 3 reads back unsigned from coordinates.
        assertEquals(12, IconUtils.resolveFontSize(IconUtils.getSignificantBits(8, 0x2CCCCCC) & 0x7));
        // Coordinates with 3 in the top two bits read back as 3 and not as a negative number.
        assertEquals(3, IconUtils.getSignificantBits(2, 0x00640032 | (3 << 30)));
        // For 0 to 7, resolveFontColor applied twice returns its input.
        for (int i = 0; i < 8; i++)
            assertEquals(i, IconUtils.resolveFontColor(IconUtils.resolveFontColor(i)));
    }

    @Test
    public void hexAndIpTextRoundTrip() {
        assertEquals("0000FFh", IconUtils.HexFormat(IconUtils.LongToHex("255"), 6) + "h");
        // Width 6 pads only; an eight-digit value is not cut, and an 'h' already on the text is
        // kept.
        assertEquals("FFFFFFFFh", IconUtils.HexFormat(IconUtils.LongToHex("-1") + "h", 6));
        assertEquals(4294967295L, IconUtils.HexToLong("FFFFFFFF"));
        assertEquals(-1, IconUtils.hexToInt("FFFFFFFFh"));
        assertEquals(0xABCDEF, IconUtils.hexToInt("abcdef"));
        assertEquals(0L, IconUtils.HexToLong(""));   // blank login key
        assertEquals("192.168.1.200", IconUtils.intToIP(IconUtils.IPtoInt("192.168.1.200")));
        assertEquals(0xC0A801C8, IconUtils.IPtoInt("192.168.1.200"));
        assertEquals("255.0.0.1", IconUtils.intToIP(0xFF000001));
    }

    @Test
    public void sortFillsChoiceAndReordersDescriptionsOnly() {
        Vector names = new Vector(Arrays.asList("pump", "Alarm", "delay"));
        Vector descs = new Vector(Arrays.asList("none", "Alarm rows", "Delay rows"));
        Choice choice = new Choice();
        // Sorting ignores case, fills the Choice, and moves descs to follow the names while names
        // keeps its order.
        IconUtils.sort(names, choice, descs);
        assertEquals(Arrays.asList("pump", "Alarm", "delay"), names);
        String[] items = { choice.getItem(0), choice.getItem(1), choice.getItem(2) };
        assertEquals(Arrays.asList("Alarm", "delay", "pump"), Arrays.asList(items));
        assertEquals(Arrays.asList("Alarm rows", "Delay rows", "none"), descs);
    }

    @Test
    public void insertNullSeparatorsMarksEveryEmptyField() {
        // StringTokenizer skips empty tokens, so putting "{" between adjacent '}' keeps each empty
        // field as its own token.
        String s = IconUtils.insertNullSeparators("{Pump}A}}B}}}C");
        assertEquals("{Pump}A}{}B}{}{}C", s);
        StringTokenizer stk = new StringTokenizer(s, "}");
        assertEquals("{Pump A { B { { C", String.join(" ", java.util.Collections.list(stk).toArray(new String[0])));
    }
}
