package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

import welnofen.filetransfer.syncdata.fonego.BridgeHost;

/** Job 11: videos in the media store (insert, thumbnails, query, delete, clear), over the socket. */
@RunWith(RobolectricTestRunner.class)
public class VideoRequestsTest extends BridgeHost.Session {

    @Test
    public void managesVideos() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        File other = new File(movies, "other.mp4");
        assertTrue(clip.createNewFile() && other.createNewFile());
        assertEquals("1", pc.request("1", "video://insert?path=" + clip + "&cols="));
        assertEquals("2", pc.request("2", "video://insert?path=" + other + "&cols="));
        String videos = "video://raw_query?uri=" + Uri.encode("content://media/external/video/media") + "&cols=_id,_data";
        // The answer escapes slashes as \/, so they are turned back before it is compared with the
        // plain paths; ids 1 and 2 follow the order of the inserts.
        assertEquals("{\"cols\":[\"_id\",\"_data\"],\"rows\":[[\"1\",\"" + clip + "\"],[\"2\",\"" + other + "\"]]}",
                pc.request("3", videos).replace("\\/", "/"));

        // Robolectric's MediaStore shadow hands back this 8x8 bitmap for every thumbnail, so
        // single_frame has an image to encode.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        JSONObject frames = new JSONObject(pc.request("4", "video://single_frame?cols=" + clip + "," + movies + "/none.mp4"));
        // The existing clip gives a string longer than 10 characters, while the missing none.mp4
        // gives a JSON null in its own position of the same row.
        assertTrue(frames.getJSONArray("rows").getString(0).length() > 10);
        assertTrue(frames.getJSONArray("rows").isNull(1));

        assertEquals("raw:ok", pc.request("5", "video://delete?path=" + clip + "&cols="));
        assertFalse(clip.exists());
        assertEquals("ok", pc.request("6", "video://clear?cols="));
        assertFalse(other.exists());
        assertEquals("{\"cols\":[\"_id\",\"_data\"],\"rows\":[]}", pc.request("7", videos));
        // The clip was deleted at step 5, so inserting its path again answers "none".
        assertEquals("none", pc.request("8", "video://insert?path=" + clip + "&cols="));
    }
}
