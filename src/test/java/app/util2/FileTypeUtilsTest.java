/*
 * Pins down three FileTypeUtils helpers: the transfer key, the file categories that follow from a
 * path's extension, and the size text.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileTypeUtilsTest {

    /**
     * The key in bytes 10..41 of the transfer header (BaseTransferActivity writes it from path + size,
     * TransferSocketHandler compares it): the MD5 of the UTF-8 text as 32 lower-case hex characters.
     */
    @Test
    public void transferKeyIsLowerCaseHexMd5OfUtf8Text() {
        // The key input is the path with the size appended as decimal text, with no separator.
        assertEquals("f430332ab91c1d2129beb9b3b479153e", FileTypeUtils.computeKey("/storage/emulated/0/DCIM/photo.jpg" + 1048576L));
        // a leading zero byte keeps its two characters
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileTypeUtils.computeKey("a"));
        // The path holds non-ASCII characters, so this checks that their UTF-8 bytes are hashed.
        assertEquals("bd90a43e7b5609535f5dcc89983c2232", FileTypeUtils.computeKey("/sdcard/\u76f8\u518c/\u56fe.png" + 2048L));
    }

    /** The category of a path comes from its extension in any case; a dot in a folder name is no extension. */
    @Test
    public void fileTypesFollowTheExtension() {
        assertTrue(FileTypeUtils.isImage("/sdcard/DCIM/A.JPG"));
        assertTrue(FileTypeUtils.isVideo("/sdcard/m.mkv") && FileTypeUtils.isOtherVideo("/sdcard/m.mkv"));
        assertFalse(FileTypeUtils.isOtherVideo("/sdcard/m.mp4"));
        assertTrue(FileTypeUtils.isAudio("/sdcard/s.m4a"));
        assertTrue(FileTypeUtils.isDocument("/sdcard/r.pdf") && FileTypeUtils.isPdf("/sdcard/r.pdf"));
        assertTrue(FileTypeUtils.isApk("/sdcard/x.Apk"));
        // A double extension such as .tar.gz still counts as an archive.
        assertTrue(FileTypeUtils.isArchive("/sdcard/b.tar.gz"));
        assertFalse(FileTypeUtils.isImage("/sdcard/photos.jpg/readme"));
        assertFalse(FileTypeUtils.isDocument("/sdcard/noext"));
        // A contact entry is the app's str_contact_udid string followed by a suffix; a plain .vcf
        // path without that prefix is not one.
        String contact = RuntimeEnvironment.getApplication().getString(pelrivo.filetransfer.shareapp.R.string.str_contact_udid) + "7";
        assertTrue(FileTypeUtils.isUdidFile(RuntimeEnvironment.getApplication(), contact));
        assertFalse(FileTypeUtils.isUdidFile(RuntimeEnvironment.getApplication(), "/sdcard/a.vcf"));
    }

    /** Bytes below 1024, then KB to TB with up to two decimals. */
    @Test
    public void sizesAreFormattedInTheLargestUnit() {
        assertEquals("0 B", FileTypeUtils.formatFileSize(0));
        assertEquals("1023 B", FileTypeUtils.formatFileSize(1023));
        assertEquals("1 KB", FileTypeUtils.formatFileSize(1024));
        // 1536 / 1024 = 1.5, printed with no trailing zero.
        assertEquals("1.5 KB", FileTypeUtils.formatFileSize(1536));
        assertEquals("5 MB", FileTypeUtils.formatFileSize(5L << 20));
        // 9L << 28 is 9 × 2^28 = 2.25 × 2^30, hence 2.25 GB.
        assertEquals("2.25 GB", FileTypeUtils.formatFileSize(9L << 28));
        // 1L << 51 is 2048 × 2^40; TB is the largest unit, so larger sizes keep counting in TB.
        assertEquals("2048 TB", FileTypeUtils.formatFileSize(1L << 51));
    }
}
