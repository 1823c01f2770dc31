/*
 * Classifies paths as image, audio or video by their lower-cased extension, with an optional
 * decode probe for images; receiveFile uses the results to decide whether an upload needs a
 * default extension. Null or empty paths never match.
 */
package app.bridge;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class MediaTypes {

    /**
     * With checkFile the file is also decoded for bounds only; outWidth is -1 when decoding fails,
     * so any decodable image counts whatever its extension. Without checkFile only the extension
     * is checked.
     */
    public static boolean isImageFile(String path, boolean checkFile) {
        boolean image = false;
        if (!TextUtils.isEmpty(path)) {
            if (checkFile) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                path = path.toLowerCase();

                image = options.outWidth != -1 ||
                        path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".bmp") || path.endsWith(".gif") || path.endsWith(".heic");
            } else {
                path = path.toLowerCase();
                image = path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".bmp") || path.endsWith(".gif") || path.endsWith(".heic");
            }
        }
        return image;
    }

    public static boolean isAudioFile(String path) {
        boolean audio = false;
        if (!TextUtils.isEmpty(path)) {
            // Lower-casing makes matching case-insensitive, so "Song.MP3" counts as audio.
            path = path.toLowerCase();

            audio = path.endsWith(".mp3") ||
                    path.endsWith(".flac") || path.endsWith(".aac") || path.endsWith(".midi") ||
                    path.endsWith(".wav") || path.endsWith(".ogg") || path.endsWith(".wma") ||
                    path.endsWith(".cda") || path.endsWith(".ape");
        }
        return audio;
    }

    public static boolean isVideoFile(String path) {
        boolean video = false;
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();

            video = path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".mov") ||
                    path.endsWith(".mpg") || path.endsWith(".mpeg") || path.endsWith(".mkv") || path.endsWith(".rmvb") ||
                    path.endsWith(".rm") || path.endsWith(".ram") || path.endsWith(".wmv") || path.endsWith(".flv") ||
                    path.endsWith(".swf");
        }
        return video;
    }
}
