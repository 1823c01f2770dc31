/*
 * Dispatches requests encoded as URIs to file-system, enumeration and contact-photo operations,
 * picking the operation from the URI host and its arguments from query parameters. Replies are
 * strings: a "raw:" prefixed text, a JSON object, an empty string for unrecognised hosts, or null
 * for an unknown act. The open and contact_photo requests register a stream in openStreams under a
 * numeric key. Later read requests pull data from that stream and a close request releases it, so
 * a client must call open, then read repeatedly, then close. Two further entry points work on raw
 * streams: copyMmsPart sends a content URI out as length-prefixed blocks, and receiveFile stores
 * an upload arriving as 12-byte-header chunks.
 */
package app.bridge;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welnofen.filetransfer.syncdata.fonego.FoneService;

import org.json.JSONException;
import org.json.JSONObject;

import scan.FileEnumerator;
import scan.ThumbEnumerator;

public class FileRequestHandler {

    /**
     * Streams shared between open, contact_photo, read and close, keyed by a number parsed as hex.
     * An entry stays until a close request removes it. The concurrent map lets entries be added
     * and removed without external locking.
     */
    public static final Map<Long, FileInputStream> openStreams = new ConcurrentHashMap<>();

    /**
     * The one current enumerator for each enumeration request family. It is null until the first
     * start, a later start replaces it, and read returns its collected results.
     */
    public static FileEnumerator fileEnumerator;
    public static ThumbEnumerator thumbEnumerator;

    /**
     * Parse errors on rid, fp, size or contact_id are not caught here and reach the caller. rid
     * matters only to open and contact_photo, which turn it into the stream key.
     */
    public static String handleRequest(Uri uri, String rid) {
        switch (uri.getHost()) {
            case "enumAllImages": {
                String act = uri.getQueryParameter("act");
                Log.i("xh", "" + act);
                // A missing act gives null, the same as an unknown act; every handled act other
                // than read answers raw:OKAY.
                if (act != null) {
                    String res = "raw:OKAY";
                    boolean unknownAct = false;
                    switch (act) {
                        case "start":
                            // start flags any previous enumerator to stop and drops the reference
                            // before creating a fresh one, so a following read only sees the new
                            // run's results.
                            if (fileEnumerator != null) {
                                fileEnumerator.stopRequested = true;
                                fileEnumerator.running = false;
                                fileEnumerator = null;
                            }
                            fileEnumerator = new FileEnumerator();
                            fileEnumerator.start();
                            fileEnumerator.stopRequested = false;
                            fileEnumerator.running = true;
                            break;
                        // stop only sets the flags and keeps the reference, so a later read still
                        // returns whatever was collected.
                        case "stop":
                            if (fileEnumerator != null) {
                                fileEnumerator.stopRequested = true;
                                fileEnumerator.running = false;
                            }
                            break;
                        // Results are returned as they are, without the raw: prefix; null if start
                        // was never called.
                        case "read":
                            if (fileEnumerator != null) {
                                Log.i("xh", "SD:" + fileEnumerator.getResults());
                                return fileEnumerator.getResults();
                            }
                            return null;
                        default:
                            unknownAct = true;
                            break;
                    }
                    if (unknownAct) {
                        return null;
                    } else {
                        return res;
                    }
                } else {
                    return null;
                }
            }
            // A missing path makes new File throw, which is caught, so the reply is {}; a path
            // that does not exist gives size 0 because File.length returns 0 for it.
            case "fileinfo": {
                String path = uri.getQueryParameter("path");
                JSONObject json = new JSONObject();
                try {
                    File file = new File(path);
                    json.put("size", file.length());
                } catch (Exception e) {
                    Log.e("FoneGo", "Exception while getting file info: " + e);
                }
                return json.toString();
            }
            case "open": {
                // The key comes from rid, not from a query parameter; the client must send the
                // same value in fp for read and close, e.g. rid "1a" gives key 26.
                Long lFP = Long.parseLong(rid, 16);
                String path = uri.getQueryParameter("path");

                FileInputStream fis = null;
                JSONObject json = new JSONObject();
                try {
                    // Without a path, or when opening fails, nothing is stored and the reply is {}
                    // with no size field.
                    if (path != null) {
                        fis = new FileInputStream(path);
                        json.put("size", fis.getChannel().size());
                    }
                } catch (FileNotFoundException e) {
                    Log.e("FoneGo", "FileNotFoundException while open: " + path);
                } catch (IOException e1) {
                    Log.e("FoneGo", "IOException while open: " + path);
                } catch (JSONException e2) {
                    Log.e("FoneGo", "JSONException while open: " + path);
                }
                // The stream is registered whenever it opened, even if its size could not be added
                // to the reply.
                if (fis != null) {
                    openStreams.put(lFP, fis);
                }
                return json.toString();
            }
            // Reply format: raw:, then the number of bytes read as eight lowercase hex digits,
            // '#', then the Base64 of each chunk concatenated. Example: a read of 3000 bytes gives
            // raw:00000bb8# followed by encodings of 1024, 1024 and 952 bytes. At end of file, or
            // for an unknown fp, the reply is just raw:.
            case "read": {
                Long lFP = Long.parseLong(uri.getQueryParameter("fp"), 16);
                int count = Integer.parseInt(uri.getQueryParameter("size"));
                StringBuilder sb = new StringBuilder();
                sb.append("raw:");

                FileInputStream fis = openStreams.get(lFP);
                if (fis != null) {
                    try {
                        // count comes straight from the request. A single read call returns at
                        // most that many bytes and advances the stream, so repeated requests walk
                        // the file in order. A negative count makes the allocation throw, which
                        // the catch turns into a bare raw: reply.
                        byte[] buf = new byte[count];

                        int rb = fis.read(buf);
                        if (rb > 0) {
                            sb.append(String.format("%08x", rb));
                            sb.append("#");
                            Log.e("FoneGo", "Ready to convert to base64");
                            int chunk;
                            int offset = 0;
                            while (offset < rb) {
                                // Chunks are at most 1024 bytes, each encoded with NO_WRAP so no
                                // line breaks enter the reply.
                                if (rb - offset > 1024) {
                                    chunk = 1024;
                                } else {
                                    chunk = rb - offset;
                                }
                                sb.append(Base64.encodeToString(Arrays.copyOfRange(buf, offset, offset + chunk), Base64.NO_WRAP));
                                offset += chunk;
                            }
                            Log.e("FoneGo", "Done");
                        }
                    } catch (Exception e) {
                        Log.e("FoneGo", "Exception while read: " + e);
                        e.printStackTrace();
                    }
                }
                return sb.toString();
            }
            // The finally removes the entry even if close throws, so the handle is forgotten
            // either way. An unknown fp is ignored, and the reply is always empty.
            case "close": {
                Long lFP = Long.parseLong(uri.getQueryParameter("fp"), 16);

                FileInputStream fis = openStreams.get(lFP);
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        Log.e("FoneGo", "Exception while close: " + e);
                    } finally {
                        openStreams.remove(lFP);
                    }
                }
                return "";
            }
            // Replies with keys item0, item1 and so on in listFiles order, each holding name, size
            // and isfile. A path that is not a readable directory makes listFiles return null,
            // giving {}, and a missing path throws inside the try with the same result.
            case "lsdir": {
                String path = uri.getQueryParameter("path");

                JSONObject json = new JSONObject();
                try {
                    File dir = new File(path);

                    File[] files = dir.listFiles();

                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String key = String.format("item%d", i);
                            JSONObject fi = new JSONObject();
                            fi.put("name", files[i].getName());
                            fi.put("size", files[i].length());
                            fi.put("isfile", files[i].isFile());
                            json.put(key, fi);
                        }
                    }
                } catch (Exception e) {
                    Log.e("FoneGo", "Exception: " + e);
                }
                return json.toString();
            }
            // Replies raw:ok, raw:denied or raw:failed; the catch-all keeps the default, so a
            // missing path gives failed.
            case "mkdir": {
                StringBuilder sb = new StringBuilder();
                sb.append("raw:");
                String path = uri.getQueryParameter("path");

                String res = "failed";
                try {
                    File f = new File(path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    // Success is judged by isDirectory rather than the mkdirs result, so an
                    // existing directory counts as ok while an existing regular file of that name
                    // gives failed.
                    res = f.isDirectory() ? "ok" : "failed";
                } catch (SecurityException e) {
                    res = "denied";
                } catch (Exception e) {

                }
                sb.append(res);
                return sb.toString();
            }
            // Same start/stop/read protocol as enumAllImages, applied to the thumbnail enumerator;
            // the two enumerators run and are replaced independently.
            case "enumMiniThumb": {
                String act = uri.getQueryParameter("act");
                Log.i("xh", "" + act);
                if (act != null) {
                    String res = "raw:OKAY";
                    boolean unknownAct = false;
                    switch (act) {
                        case "start":
                            if (thumbEnumerator != null) {
                                thumbEnumerator.stopRequested = true;
                                thumbEnumerator.running = false;
                                thumbEnumerator = null;
                            }
                            thumbEnumerator = new ThumbEnumerator();
                            thumbEnumerator.start();
                            thumbEnumerator.stopRequested = false;
                            thumbEnumerator.running = true;
                            break;
                        case "stop":
                            if (thumbEnumerator != null) {
                                thumbEnumerator.stopRequested = true;
                                thumbEnumerator.running = false;
                            }
                            break;
                        case "read":
                            if (thumbEnumerator != null) {
                                Log.i("xh", "THUMB:" + thumbEnumerator.getResults());
                                return thumbEnumerator.getResults();
                            }
                            return null;
                        default:
                            unknownAct = true;
                            break;
                    }
                    if (unknownAct) {
                        return null;
                    } else {
                        return res;
                    }
                } else {
                    return null;
                }
            }
            // Opens the contact's display photo through the contacts provider and registers it
            // under the rid key exactly like open, so the client reads and closes it with the
            // ordinary read and close requests. A contact without a photo ends in the
            // FileNotFoundException branch with reply {}.
            case "contact_photo": {
                Long lFP = Long.parseLong(rid, 16);
                long contactId = Long.parseLong(uri.getQueryParameter("contact_id"));

                FileInputStream fis = null;
                JSONObject json = new JSONObject();
                try {
                    Uri photoFileUri = Uri.parse(String.format("content://com.android.contacts/contacts/%d/display_photo", contactId));
                    AssetFileDescriptor afd = FoneService.contentResolver.openAssetFileDescriptor(photoFileUri, "r");
                    fis = afd.createInputStream();
                    // createInputStream on an AssetFileDescriptor yields a FileInputStream, which
                    // is why it fits openStreams and can report its size through its channel.
                    json.put("size", fis.getChannel().size());
                } catch (FileNotFoundException e) {
                    Log.e("FoneGo", "FileNotFoundException while open contact photo: " + contactId);
                } catch (IOException e1) {
                    Log.e("FoneGo", "IOException while open contact photo: " + contactId);
                } catch (JSONException e2) {
                    Log.e("FoneGo", "JSONException while open contact photo: " + contactId);
                }
                if (fis != null) {
                    openStreams.put(lFP, fis);
                }
                return json.toString();
            }
        }
        return "";
    }

    /**
     * Each block of up to 128 KiB is preceded by its decimal length and a newline, and the output
     * ends with "0\n". Example: if the reads return 131072 and then 68928 bytes, the output is
     * "131072\n", data, "68928\n", data, "0\n". On the first block the length line comes from
     * before the loop when available() is positive, otherwise from inside the loop.
     */
    public static void copyMmsPart(String mmsPart, OutputStream os) {
        Uri mmsPartUri = Uri.parse(mmsPart);

        InputStream stream = null;
        // set once the terminating "0\n" has been sent
        boolean finished = false;
        try {
            stream = FoneService.contentResolver.openInputStream(mmsPartUri);
            int available = stream.available();
            Log.e("FoneGo", "available bytes: " + available);
            byte[] buf = new byte[131072];
            int size = stream.read(buf);
            if (available > 0) {
                os.write((size + "\n").getBytes());
            }
            while (size >= 0) {
                if (available == 0) {
                    // chunk mode: length line before each block
                    os.write((size + "\n").getBytes());
                }
                os.write(buf, 0, size);
                size = stream.read(buf);
                // the blocks after the first carry their own length line
                available = 0;
            }
            os.write("0\n".getBytes());
            os.flush();
            finished = true;
        } catch (Exception e) {
            Log.e("FoneGo", "Exception while getting mmspart: " + e);
        } finally {
            // When the try failed before writing the terminator, it is written here so the output
            // still ends with "0\n"; a second failure is only logged.
            if (!finished) {
                try {
                    os.write("0\n".getBytes());
                    os.flush();
                } catch (Exception e) {
                    Log.e("FoneGo", "Exception: " + e);
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Log.e("FoneGo", "Exception while close IS when mmspart: ");
                }
            }
        }
    }

    /**
     * The result goes back over os: first "path:" with the final file name once the file is
     * created, then one status word after the data (ok, failed, no space or can not create file).
     * Paths under the external storage Pictures, Music or Movies folders get .jpg, .mp3 or .mp4
     * appended when their name lacks a known extension of that kind.
     */
    public static void receiveFile(String path, InputStream is, OutputStream os) {
        String res = "failed";
        Log.i("FoneGo", "Ready to write file(old): " + path);
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (path.startsWith(storagePath + "/Pictures/")) {
            if (!MediaTypes.isImageFile(path, false)) {
                path += ".jpg";
            }
        } else if (path.startsWith(storagePath + "/Music/")) {
            if (!MediaTypes.isAudioFile(path)) {
                path += ".mp3";
            }
        } else if (path.startsWith(storagePath + "/Movies/")) {
            if (!MediaTypes.isVideoFile(path)) {
                path += ".mp4";
            }
        }
        Log.i("FoneGo", "Ready to write file(new): " + path);
        // Name clashes insert " (2)", " (3)" and so on before the last dot, or append it when that
        // dot is not in the file name. Example: photo.jpg existing gives photo (2).jpg, and
        // dir.v1/readme gives dir.v1/readme (2). Each candidate is built from basePath, so the
        // suffixes never pile up.
        int postfix = 2;
        int remain = 0;
        int pos = path.lastIndexOf("/");
        int pdot = path.lastIndexOf(".");
        String basePath = path;
        FileOutputStream fos = null;
        try {
            File f2 = new File(path);
            while (f2.exists()) {
                if (pos < pdot) {
                    path = basePath.substring(0, pdot) + " (" + postfix + ")" + basePath.substring(pdot);
                } else {
                    path = basePath + " (" + postfix + ")";
                }
                f2 = new File(path);
                postfix++;
            }

            // If creation fails no path is sent, and only the status is written by the finally.
            if (!f2.createNewFile()) {
                res = "can not create file";
            } else {
                //send path back for updating
                os.write(("path:" + path).getBytes());
                os.flush();
                Log.d("FoneGo", "Send path: " + path);
                boolean isDone = false;
                fos = new FileOutputStream(path);
                // Data is copied in pieces of at most 1 MiB, so memory use stays fixed whatever
                // the upload size.
                int maxBufferSize = 1024 * 1024;
                byte[] buf = new byte[maxBufferSize];
                while (!isDone) {
                    if (remain == 0) {
                        // each chunk starts with a 12-byte length header; length 0 ends the file
                        int headerLen = 12;
                        int size = 0;
                        int rb;
                        // Loops because one read may return fewer than 12 bytes; if the stream
                        // ends before a full header arrives, the transfer stops and the status
                        // stays failed.
                        while (size < headerLen && (rb = is.read(buf, size, headerLen - size)) > 0) {
                            size += rb;
                        }
                        if (size < headerLen) {
                            isDone = true;
                        } else {
                            // The header is a decimal number in text, padded with whitespace that
                            // trim removes; e.g. the 12 bytes "        4096" mean 4096 data bytes
                            // follow before the next header. A non-numeric header throws, and the
                            // status is failed.
                            remain = Integer.parseInt(new String(buf, 0, headerLen).trim());
                            if (remain == 0) {
                                isDone = true;
                                Log.d("FoneGo", "Got all bytes");
                                res = "ok";
                            } else {
                                Log.i("FoneGo", "length: " + remain);
                            }
                        }
                        continue;
                    } else if (remain > 0) {
                        int rb = 0;

                        if (remain < maxBufferSize) {
                            rb = is.read(buf, 0, remain);
                        } else {
                            rb = is.read(buf, 0, maxBufferSize);
                        }

                        remain -= rb;
                        fos.write(buf, 0, rb);
                        fos.flush();
                    } else {
                        Log.e("FoneGo", "Something wrong while writing file");
                        isDone = true;
                    }
                }
                fos.close();
            }
        } catch (Exception e) {
            Log.e("FoneGo", "Can not read from socket:" + e);
            // The failure is recognised only from the exception text. An out-of-space failure
            // deletes the partial file and reports no space, while any other error keeps what was
            // written and reports failed.
            if (e.toString().contains("No space left")) {
                res = "no space";
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            }
        } finally {
            ServerHost.close(fos);
            try {
                // The status is written in the finally, so the sender gets one even after a failed
                // copy; a failure to send it is only logged.
                os.write(res.getBytes());
                os.flush();
                Log.e("FoneGo", "Finished : " + res);
            } catch (Exception ex) {
                Log.e("FoneGo", "Can not write response for PUSH. Exception: " + ex);
            }
        }
    }
}
