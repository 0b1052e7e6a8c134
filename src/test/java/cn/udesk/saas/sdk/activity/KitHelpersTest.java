/*
 * Exercises the kit's static helpers one at a time. These are: splitting article HTML into text
 * and image segments, stripping tags and pulling out an image source, labelling a time relative to
 * today, MD5 digests and the scoped signature, saving a string preference, copying and hashing
 * files, and building timestamped media paths. Each check compares the helper with a value worked
 * out in the test. Segments are written as type:content, with type 1 for an image tag and any
 * other type for text.
 */
package cn.udesk.saas.sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The kit's helpers: HTML splitting, relative time, digests and signatures, preferences and files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KitHelpersTest {

    @Test
    public void splitsArticlesIntoTextAndImages() {
        HtmlParser parser = HtmlParser.getInstance();
        // The first paragraph has no image and stays whole with its tags. The second holds an
        // image, so it splits into the text before it, the image tag and the text after it,
        // without the p tags. The newline between the paragraphs is dropped, and the trailing
        // &nbsp; becomes a space.
        List<?> segments = parser.parseHtml("<p>第一段</p>\n<p>看图<img src=\"a.png\"/>说话</p>结尾&nbsp;");
        String[] expected = { "0:<p>第一段</p>", "0:看图", "1:<img src=\"a.png\"/>", "0:说话", "0:结尾 " };
        assertEquals(expected.length, segments.size());
        for (int i = 0; i < expected.length; i++) {
            HtmlSegment s = (HtmlSegment) segments.get(i);
            assertEquals(expected[i], s.getType() + ":" + (s.getType() == 1 ? s.getImageTag() : s.getText()));
        }
        assertEquals("a.png", parser.extractImgSrc("<p>看图<img src=\"a.png\"/></p>"));
        // The tags and the script's contents are removed and the outer spaces are trimmed, leaving
        // only the two text characters.
        assertEquals("一二", parser.stripHtml(" <p>一<script>x()</script><b>二</b></p> "));
    }

    @Test
    public void keepsImagesOutsideParagraphsWhole() {
        // An image at either end produces an empty text segment on its outer side, and a paragraph
        // with no image keeps its tags.
        assertEquals(Arrays.asList("0:", "1:<img src=\"a.png\"/>", "0:前言", "0:<p>正文</p>", "0:结尾",
                "1:<img src=\"b.png\"/>", "0:"), segments("<img src=\"a.png\"/>前言<p>正文</p>结尾<img src=\"b.png\"/>"));
    }

    @Test
    public void keepsAParagraphThatIsNotClosed() {
        // An unclosed final paragraph keeps its opening tag and text as they are.
        assertEquals(Arrays.asList("0:<p>第一段</p>", "0:<p>第二段没有结尾"), segments("<p>第一段</p><p>第二段没有结尾"));
    }

    private static List<String> segments(String html) {
        List<String> out = new ArrayList<String>();
        for (Object o : HtmlParser.getInstance().parseHtml(html)) {
            HtmlSegment s = (HtmlSegment) o;
            out.add(s.getType() + ":" + (s.getType() == 1 ? s.getImageTag() : s.getText()));
        }
        return out;
    }

    @Test
    public void formatsTimeRelativeToToday() {
        long now = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        for (int days = 0; days < 6; days++) {
            Calendar origin = Calendar.getInstance();
            // Each pass steps back a whole number of 24-hour spans from now, from 0 to 5.
            origin.setTimeInMillis(now - days * 24 * 3600 * 1000L);
            Calendar day = (Calendar) origin.clone();
            int calendarDays = 0;
            // Counts calendar days by stepping the copy forward until it reaches today's date, so
            // the expected label follows dates rather than elapsed hours. A count of 0 gives no
            // label, 1 and 2 give the two relative words, and 3 or more gives the full date.
            while (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                    || day.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
                day.add(Calendar.DAY_OF_YEAR, 1);
                calendarDays++;
            }
            String prefix = calendarDays == 0 ? "" : calendarDays == 1 ? "昨天" : calendarDays == 2 ? "前天"
                    : new SimpleDateFormat("yyyy年MM月dd日").format(origin.getTime());
            // AM_PM 0 is the morning half, and the time uses the 12-hour hh:mm form.
            String expected = prefix + " " + (origin.get(Calendar.AM_PM) == 0 ? "上午" : "下午") + " "
                    + new SimpleDateFormat("hh:mm").format(origin.getTime());
            assertEquals(expected, TimeFormatter.formatRelativeTime(origin.getTimeInMillis(), null, "上午", "下午",
                    "昨天", "前天", "yyyy年MM月dd日"));
        }
    }

    @Test
    public void digestsSignaturesPreferencesAndFiles() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.md5Text("abc"));
        // The scoped signature equals the MD5 of scope=<scope>&<key>, here scope=a&k.
        assertEquals(FileUtils.md5Text("scope=a&k"), FileUtils.createScopedSignature("k", "a"));

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(FileUtils.saveStringPref(context, "user", "小明"));
        assertEquals("小明", context.getSharedPreferences("udesk_pref", Context.MODE_PRIVATE).getString("user", null));

        File in = new File(context.getCacheDir(), "in.bin");
        FileOutputStream out = new FileOutputStream(in);
        out.write("abc".getBytes());
        out.close();
        File copy = new File(context.getCacheDir(), "copy.bin");
        assertTrue(MediaUtils.copyFile(in, copy));
        assertArrayEquals("abc".getBytes(), Files.readAllBytes(copy.toPath()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.fileMd5(copy));
        assertNull(FileUtils.fileMd5(new File(context.getCacheDir(), "missing")));
        // The image and audio names carry an 8-digit date and a 6-digit time inside the folder the
        // pattern names. Only the image name has the .jpg extension.
        assertTrue(FileUtils.createImageUri().getPath().matches(".*/UDesk/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(FileUtils.createAudioFilePath().matches(".*/UDesk/audio_\\d{8}_\\d{6}"));
    }

    @Test
    public void noImageUriWhenTheAlbumCannotBeMade() throws Exception {
        File storage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storage");
        // A plain file sits where the public storage directory should be, so the album folder
        // cannot be created under it and no URI comes back.
        assertTrue(storage.createNewFile());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        assertNull(FileUtils.createImageUri());
    }
}
