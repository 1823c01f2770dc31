package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnofen.filetransfer.syncdata.fonego.BridgeHost.app;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import welnofen.filetransfer.syncdata.fonego.BridgeHost;

/** Jobs 4-7 and 13 over the socket, with the errors the file handler checks. */
@RunWith(RobolectricTestRunner.class)
public class FileRequestsTest extends BridgeHost.Session {
    public final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void browsesFolders() throws Exception {
        String dir = storage + "/Docs";
        assertEquals("raw:ok", pc.request("1", "file://mkdir?path=" + dir));
        Files.write(new File(dir, "a.txt").toPath(), new byte[5]);
        JSONObject list = new JSONObject(pc.request("2", "file://lsdir?path=" + dir));
        assertEquals("{\"name\":\"a.txt\",\"size\":5,\"isfile\":true}", list.getJSONObject("item0").toString());
        assertEquals("{\"size\":5}", pc.request("3", "file://fileinfo?path=" + dir + "/a.txt"));
        // mkdir fails when a regular file stands in the path, and listing a missing folder answers
        // an empty object.
        assertEquals("raw:failed", pc.request("4", "file://mkdir?path=" + dir + "/a.txt/sub"));
        assertEquals("{}", pc.request("5", "file://lsdir?path=" + dir + "/missing"));
    }

    @Test
    public void downloadsAFileAndAContactPhotoInChunks() throws Exception {
        // Multiples of 7 run through all byte values, so a chunk that is shifted or lost fails the
        // array comparison.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        Files.write(new File(storage, "big.bin").toPath(), data);
        // The id of the open request, 1a, becomes the handle that read and close take as fp.
        assertEquals("{\"size\":5000}", pc.request("1a", "file://open?path=" + storage + "/big.bin"));
        assertArrayEquals(data, read("1a", 4096));
        assertEquals("", pc.request("2", "file://close?fp=1a"));
        // After close, a read on that handle answers raw: with no data.
        assertEquals("raw:", pc.request("3", "file://read?fp=1a&size=10"));

        // contact_photo reads contacts_<id>_display_photo from the app's files dir. Contact 8 has
        // no such file, so it answers {}.
        Files.write(new File(app().getFilesDir(), "contacts_7_display_photo").toPath(), new byte[]{1, 2, 3});
        assertEquals("{\"size\":3}", pc.request("4", "file://contact_photo?contact_id=7"));
        assertArrayEquals(new byte[]{1, 2, 3}, read("4", 100));
        assertEquals("", pc.request("4", "file://close?fp=4"));

        assertEquals("{}", pc.request("5", "file://open?path=" + storage + "/missing.bin"));
        assertEquals("{}", pc.request("6", "file://contact_photo?contact_id=8"));
        assertEquals("raw:error", pc.request("7", "file://read?fp=zz&size=10"));
        assertEquals("raw:unknown request", pc.request("8", "nothing"));
    }

    /**
     * Reads until an answer has 4 characters or fewer, such as raw:. Each answer's data follows
     * its first #. It is decoded in slices of 1368 characters, a multiple of 4, so each slice is
     * made of whole base64 groups: 1368 characters give 1026 bytes.
     */
    public byte[] read(String fp, int size) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String chunk; (chunk = pc.request("9", "file://read?fp=" + fp + "&size=" + size)).length() > 4; ) {
            String text = chunk.substring(chunk.indexOf('#') + 1);
            for (int i = 0; i < text.length(); i += 1368) {
                bytes.write(Base64.getDecoder().decode(text.substring(i, Math.min(text.length(), i + 1368))));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void uploadsWithNameFixing() throws Exception {
        new File(storage, "Pictures").mkdirs();
        // A name with no extension gets .jpg. The second upload under the same name gets " (2)",
        // and a name that already has an extension keeps it as it is.
        assertEquals("path:" + storage + "/Pictures/photo.jpg|ok", push(storage + "/Pictures/photo", "abc"));
        assertEquals("path:" + storage + "/Pictures/photo (2).jpg|ok", push(storage + "/Pictures/photo", "de"));
        assertEquals("de", new String(Files.readAllBytes(new File(storage, "Pictures/photo (2).jpg").toPath())));
        assertEquals("path:" + storage + "/Pictures/SHOT.JPG|ok", push(storage + "/Pictures/SHOT.JPG", "f"));
        // A missing folder fails before any data is sent.
        assertEquals("|failed", push(storage + "/NoSuchDir/x.txt", "abc"));
    }

    /**
     * Sends the push command. Only if the answer starts with path: does it send the content,
     * framed as a 12-character length, the bytes, then a 0 length that ends the upload. It then
     * reads the final answer to end of stream.
     */
    public String push(String path, String content) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            socket.getOutputStream().write(("0 push://file?path=" + path + "\n").getBytes(StandardCharsets.UTF_8));
            byte[] buf = new byte[1000];
            String answer = new String(buf, 0, Math.max(0, socket.getInputStream().read(buf)), StandardCharsets.UTF_8);
            if (answer.startsWith("path:")) {
                // the first length header in two writes, as a network may deliver it
                byte[] chunks = String.format("%-12d%s%-12d", content.length(), content, 0).getBytes(StandardCharsets.UTF_8);
                socket.getOutputStream().write(chunks, 0, 5);
                Thread.sleep(100);
                socket.getOutputStream().write(chunks, 5, chunks.length - 5);
                return answer + "|" + new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
            // A refusal comes back with an empty path part, as in |failed.
            return "|" + answer;
        }
    }

    @Test
    public void enumeratesImagesAndThumbnailsStepByStep() throws Exception {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, storage + "/DCIM/1.jpg");
        image.put(MediaStore.Images.Media.SIZE, 10);
        image.put(MediaStore.Images.Media.DATE_MODIFIED, 20);
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // A read before start, and an unknown act, both give null from pc.request.
        assertNull(pc.request("1", "file://enumAllImages?act=read"));
        assertEquals("raw:OKAY", pc.request("2", "file://enumAllImages?act=start"));
        assertEquals("{\"running\":false,\"items\":[{\"id\":1,\"path\":\"" + storage + "/DCIM/1.jpg\",\"size\":10,\"date\":20}]}",
                readAll("enumAllImages").replace("\\/", "/"));
        assertEquals("raw:OKAY", pc.request("4", "file://enumAllImages?act=stop"));
        assertNull(pc.request("5", "file://enumAllImages?act=other"));

        // A stub bitmap gives every image a thumbnail, which comes back as a long string.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals("raw:OKAY", pc.request("6", "file://enumMiniThumb?act=start"));
        JSONObject thumbs = new JSONObject(readAll("enumMiniThumb"));
        assertTrue(thumbs.getJSONArray("items").getJSONObject(0).getString("thumb").length() > 10);
    }

    /**
     * Asks for read every 20 ms while the answer still says running is true, at most 100 times
     * (about 2 s). It returns the last answer whatever its state.
     */
    public String readAll(String host) throws Exception {
        String result = pc.request("3", "file://" + host + "?act=read");
        for (int i = 0; result.contains("\"running\":true") && i < 100; i++) {
            Thread.sleep(20);
            result = pc.request("3", "file://" + host + "?act=read");
        }
        return result;
    }

    @Test
    public void copiesAnMmsPart() throws Exception {
        Uri part = Uri.parse("content://mms/part/3");
        shadowOf(app().getContentResolver()).registerInputStream(part, new ByteArrayInputStream("hello".getBytes()));
        // A part comes back as its length on one line, its bytes, then 0 and a newline. A part
        // with no registered stream gives only the closing 0.
        assertEquals("5\nhello0\n", mms(part));
        assertEquals("0\n", mms(Uri.parse("content://mms/part/4")));
    }

    public String mms(Uri part) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            socket.getOutputStream().write(("0 mms://part?uri=" + part + "\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
