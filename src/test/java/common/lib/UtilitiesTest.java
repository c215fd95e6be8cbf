/*
 * Checks the shared library helpers under Robolectric, with native graphics so that bitmap pixels
 * are real. The JSON getters return -1, an empty string, false or null instead of throwing. The
 * time helpers format clock text, show only the largest unit of "time ago" and refuse text they
 * cannot parse. The string, image and file helpers are checked too. Each test builds its own
 * inputs, so the tests share no state except the application Context.
 */
package common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import common.lib.utility.CalendarUtil;
import common.lib.utility.CopyInputStream;
import common.lib.utility.FileManager;
import common.lib.utility.ImageUtil;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The library helpers the jobs rest on: JSON parsing, time text, strings, images and files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {
    /**
     * The Robolectric application serves as the Context that the calendar helpers and the
     * FileManager singleton need.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void jsonParserFallsBackInsteadOfThrowing() throws Exception {
        // One object holds each case: a number, a non-numeric string, an explicit null, an empty
        // array, an array whose first object has an empty value, and a boolean.
        JSONObject json = new JSONObject("{\"n\":5,\"s\":\"x\",\"nul\":null,\"arr\":[],\"objs\":[{\"k\":\"\"},{\"k\":\"v\"}],\"b\":true}");
        assertEquals(5, JSONParser.getJSONInteger(json, "n"));
        // Reading the text "x" as an integer gives -1 instead of an exception, and a missing key
        // read as a long gives -1L too.
        assertEquals(-1, JSONParser.getJSONInteger(json, "s"));
        assertEquals(-1L, JSONParser.getJSONLong(json, "missing"));
        // A JSON null comes back as an empty string, while a number comes back as its text, so 5
        // reads as "5".
        assertEquals("", JSONParser.getJSONString(json, "nul"));
        assertEquals("5", JSONParser.getJSONString(json, "n"));
        // An empty array comes back as null, just like a missing one, so callers test for null and
        // not for length zero.
        assertNull(JSONParser.getJSONArray(json, "arr"));
        assertTrue(JSONParser.getJSONBoolean(json, "b"));
        assertFalse(JSONParser.getJSONBoolean(null, "b"));
        assertNull(JSONParser.getJSONObject(""));
        // The first object has an empty "k", so it is skipped and the first non-empty value, "v",
        // is returned.
        assertEquals("v", JSONParser.getValidStringInJSONArray(json.getJSONArray("objs"), "k"));
        assertNull(JSONParser.getJSONObject(new JSONArray(), 0));
    }

    @Test
    public void calendarTextShowsLargestUnitAndFormats() {
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s, each part padded to two digits.
        assertEquals("01:02:03", CalendarUtil.getTimeFromMillisecond(3723000));
        // 125 s is 2 min 5 s; below one hour the text has only minutes and seconds.
        assertEquals("02:05", CalendarUtil.getTimeFromSecond(125));
        long now = 1_700_000_000_000L;
        // 5_400_000 ms is 90 minutes. The text starts with "1" and equals the text for exactly 60
        // minutes, so the leftover 30 minutes are dropped.
        String hour = CalendarUtil.intervalTimeAgo(context, now, now - 5_400_000L);
        assertTrue(hour, hour.startsWith("1"));
        assertEquals(CalendarUtil.intervalTimeAgo(context, now, now - 3_600_000L), hour);
        // a post stamped 3 s after the phone's clock reads as just now, not as months
        assertEquals(CalendarUtil.intervalTimeAgo(context, now, now), CalendarUtil.intervalTimeAgo(context, now, now + 3_000L));
        // The offset of the default zone is appended, so parsing and formatting in that same zone
        // keep the calendar day and the result is the dotted form.
        assertEquals("2024.03.01", CalendarUtil.getPubDate(context, "2024-03-01 12:00:00 " + offsetOfDefaultZone()));
        assertNull(CalendarUtil.getTimeAgo(context, "not a date"));
        // Months are 1-based: month 12 is index 11 of the monthOfYear resource array, and 13 is
        // past the end, so the helper returns null.
        assertEquals(context.getResources().getStringArray(android.common.lib.R.array.monthOfYear)[11], CalendarUtil.getMonthString(context, 12));
        assertNull(CalendarUtil.getMonthString(context, 13));
    }

    /**
     * Formats the default zone's offset ("Z" pattern, such as +0900) at a fixed instant, so the
     * offset matches the one the parser applies to that moment.
     */
    private static String offsetOfDefaultZone() {
        return new java.text.SimpleDateFormat("Z").format(new java.util.Date(1709294400000L));
    }

    @Test
    public void stringRules() {
        // IsEmpty maps null to an empty string and passes any other string through unchanged.
        assertEquals("", Util.IsEmpty(null));
        assertEquals("tel", Util.IsEmpty("tel"));
        assertTrue(Util.isValidEmail("fan@example.com"));
        // A missing domain part, or an empty string, fails the e-mail check.
        assertFalse(Util.isValidEmail("fan@"));
        assertFalse(Util.isValidEmail(""));
        // The file name is the last path segment of the URL.
        assertEquals("b.png", Util.getFileNameFromUrl("http://h/a/b.png"));
    }

    @Test
    public void imagesSampleRoundAndRotate() throws Exception {
        // A 1000x800 PNG is encoded into memory, because the sample-size helper reads its bounds
        // from a stream.
        Bitmap big = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Asking for 200x200 from the 1000x800 image yields a sample size of 4. A target bigger
        // than the image yields 1, meaning no downsampling.
        assertEquals(4, ImageUtil.getSampleSizeCalculation(200, 200, new ByteArrayInputStream(png.toByteArray())));
        assertEquals(1, ImageUtil.getSampleSizeCalculation(2000, 2000, new ByteArrayInputStream(png.toByteArray())));

        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        // With radius 30 on a 100x100 square, pixels 1 px in from both the top-left and the
        // bottom-right corner fall outside the rounding and turn transparent. The centre keeps its
        // colour.
        Bitmap all = ImageUtil.getRoundedCornerBitmap(square, 30, ImageUtil.ROUND_TYPE.ALL);
        assertEquals(0, Color.alpha(all.getPixel(1, 1)));
        assertEquals(0, Color.alpha(all.getPixel(98, 98)));
        assertEquals(Color.BLUE, all.getPixel(50, 50));
        // TOP rounds only the upper corners, so the bottom-right pixel stays opaque blue.
        Bitmap top = ImageUtil.getRoundedCornerBitmap(square, 30, ImageUtil.ROUND_TYPE.TOP);
        assertEquals(0, Color.alpha(top.getPixel(1, 1)));
        assertEquals(Color.BLUE, top.getPixel(98, 98));

        // A 90 degree turn swaps the sides, so 40x10 becomes 10x40.
        Bitmap rotated = ImageUtil.rotate(Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888), 90);
        assertEquals(10, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
    }

    @Test
    public void filesWrittenReadAndDeleted() throws Exception {
        // FileManager is a per-process singleton; JobTestBase resets its instance for the app
        // tests.
        FileManager fm = FileManager.getInstance(context);
        File f = fm.writeInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, "t.dat", new ByteArrayInputStream("hello".getBytes()));
        assertEquals("hello", new String(Files.readAllBytes(fm.getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, "t.dat").toPath())));
        // Looking the file up by type and name returns a File equal to the one the write returned.
        assertEquals(f, fm.getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, "t.dat"));
        assertTrue(fm.deleteInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, "t.dat"));
        assertFalse(fm.getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, "t.dat").exists());
        // The query string is stripped before the last segment is taken.
        assertEquals("c.mp3", fm.getLastPathFromUrl("http://h/a/c.mp3?x=1"));
        // A file Uri resolves back to the file's own path.
        assertEquals(f.getPath(), fm.getPath(android.net.Uri.fromFile(f)));

        // This stream yields four bytes and then fails, as a dropped connection would in the
        // middle of a read.
        InputStream cutOff = new InputStream() {
            int left = 4;

            @Override
            public int read() throws IOException {
                if (left-- > 0) return 'x';
                throw new IOException("connection reset");
            }
        };
        assertEquals(0, new CopyInputStream(cutOff).getByteArray().length); // no truncated copy
    }
}
