package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTypeUtilsTest {

    /**
     * The key in bytes 10..41 of the transfer header (BaseTransferActivity writes it from path + size,
     * TransferSocketHandler compares it): the MD5 of the UTF-8 text as 32 lower-case hex characters.
     */
    @Test
    public void transferKeyIsLowerCaseHexMd5OfUtf8Text() {
        assertEquals("f430332ab91c1d2129beb9b3b479153e", FileTypeUtils.computeKey("/storage/emulated/0/DCIM/photo.jpg" + 1048576L));
        // a leading zero byte keeps its two characters
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileTypeUtils.computeKey("a"));
        assertEquals("bd90a43e7b5609535f5dcc89983c2232", FileTypeUtils.computeKey("/sdcard/\u76f8\u518c/\u56fe.png" + 2048L));
    }
}
