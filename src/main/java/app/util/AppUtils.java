/*
 * Static helpers with no shared state: byte and number conversions, byte array joining and
 * slicing, picking a free file name in a folder, screen size and dp sizing, checks for email, IPv4
 * and JSON text, and JSON conversion through org.json and Gson. The int pair (bytesToInt,
 * intToBytes) is big-endian and the long pair (bytesToLong, longToBytes) is little-endian, so each
 * reads back only what its own partner wrote. The file-name helper calls itself until it reaches a
 * name that no regular file in the folder uses.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import pelrivo.filetransfer.shareapp.R;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Reads the first four bytes with bytes[0] as the most significant, so {1,2,3,4} gives
     * 0x01020304; shorter arrays throw.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[3] & 0xff) |
                ((bytes[2] & 0xff) << 8) |
                ((bytes[1] & 0xff) << 16) |
                ((bytes[0] & 0xff) << 24));
    }

    /**
     * Reads eight bytes with bytes[0] as the least significant, so {1,0,0,0,0,0,0,0} gives 1;
     * needs at least eight bytes.
     */
    public static long bytesToLong(byte[] bytes) {
        return ((bytes[0] & 0xffL) << 0) |
                ((bytes[1] & 0xffL) << 8) |
                ((bytes[2] & 0xffL) << 16) |
                ((bytes[3] & 0xffL) << 24) |
                ((bytes[4] & 0xffL) << 32) |
                ((bytes[5] & 0xffL) << 40) |
                ((bytes[6] & 0xffL) << 48) |
                ((bytes[7] & 0xffL) << 56);
    }

    public static byte[] concat(byte[] bytes, byte[] bytes2) {
        byte[] destination = new byte[bytes.length + bytes2.length];
        System.arraycopy(bytes, 0, destination, 0, bytes.length);
        System.arraycopy(bytes2, 0, destination, bytes.length, bytes2.length);
        return destination;
    }

    /**
     * Returns fileName unchanged when no regular file in dirPath has that name, otherwise tries a
     * new "(n)" name and checks that name again by recursion.
     */
    public static String uniqueFileName(String dirPath, String fileName, int number) {
        boolean exists = false;
        File file = new File(dirPath);
        // A missing folder, or a folder entry with that name that is a directory, does not count
        // as a clash.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isFile() && child.getName().equals(fileName)) {
                        exists = true;
                        break;
                    }
                }
            }
        }
        if (exists) {
            int copyNumber = -1;
            int dotIndex = fileName.lastIndexOf(".");
            // A dot at index 0 or at the very end does not mark an extension, so ".bashrc" and
            // "a." go to the no-extension path.
            if (dotIndex > 0 && dotIndex + 1 < fileName.length()) {
                String baseName = fileName.substring(0, dotIndex);
                String extension = fileName.substring(dotIndex + 1, fileName.length());
                // Base name already ends with a "(n)" counter
                if (baseName.lastIndexOf("(") >= 0 && baseName.lastIndexOf(")") >= 0 && baseName.length() - 1 <= baseName.lastIndexOf(")") && baseName.lastIndexOf(")") - baseName.lastIndexOf("(") > 1) {
                    // The checks above ask that ")" is the last character of the base name and
                    // that at least one character stands between "(" and ")".
                    String numberText = baseName.substring(baseName.lastIndexOf("(") + 1, baseName.lastIndexOf(")"));
                    try {
                        copyNumber = Integer.parseInt(numberText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the text between the brackets is not an integer, or is below 1,
                    // copyNumber stays at or below zero and a new counter is appended instead, so
                    // "a(x).txt" becomes "a(x)(1).txt".
                    if (copyNumber >= 1) {
                        return uniqueFileName(dirPath, baseName.substring(0, baseName.lastIndexOf("(")) + "(" + (copyNumber + 1) + ")." + extension, 2);
                    }
                }
                // For example "a.txt" becomes "a(number).txt"; when "a(1).txt" is also taken, the
                // counter branch above turns it into "a(2).txt".
                return uniqueFileName(dirPath, baseName + "(" + number + ")." + extension, number);
            }
            // Name without extension that already ends with a "(n)" counter
            if (fileName.lastIndexOf("(") >= 0 && fileName.lastIndexOf(")") >= 0 && fileName.length() - 1 <= fileName.lastIndexOf(")") && fileName.lastIndexOf(")") - fileName.lastIndexOf("(") > 1) {
                String numberText = fileName.substring(fileName.lastIndexOf("(") + 1, fileName.lastIndexOf(")"));
                try {
                    copyNumber = Integer.parseInt(numberText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without an extension a counter of 1 or more is bumped too, so "a(1)" becomes
                // "a(2)".
                if (copyNumber >= 1) {
                    return uniqueFileName(dirPath, fileName.substring(0, fileName.lastIndexOf("(")) + "(" + (copyNumber + 1) + ")", 2);
                }
            }
            // With no usable extension or counter the suffix goes at the very end, so "a" becomes
            // "a(1)".
            return uniqueFileName(dirPath, fileName + "(" + number + ")", number);
        }
        return fileName;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * An empty string returns true; Character.isDigit also accepts digits from scripts other than
     * ASCII.
     */
    public static boolean isAllDigits(String str) {
        for (int length = str.length() - 1; -1 < length; length--) {
            if (!Character.isDigit(str.charAt(length))) {
                return false;
            }
        }
        return true;
    }

    public static final boolean equalsIgnoreCaseChar(char c, char c2, boolean ignoreCase) {
        if (c == c2) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(c);
        char upperCase2 = Character.toUpperCase(c2);
        // Both cases are compared because some characters only match once their upper-case forms
        // are turned back into lower case.
        return (upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2));
    }

    /**
     * Throws when offset plus length runs past the end of bytes.
     */
    public static byte[] subBytes(byte[] bytes, int offset, int length) {
        byte[] destination = new byte[length];
        System.arraycopy(bytes, offset, destination, 0, length);
        return destination;
    }

    /**
     * Inverse of bytesToLong: byte 0 holds the lowest eight bits.
     */
    public static byte[] longToBytes(long value) {
        return new byte[]{
                (byte) (value & 0xffL),
                (byte) ((value >> 8) & 0xffL),
                (byte) ((value >> 16) & 0xffL),
                (byte) ((value >> 24) & 0xffL),
                (byte) ((value >> 32) & 0xffL),
                (byte) ((value >> 40) & 0xffL),
                (byte) ((value >> 48) & 0xffL),
                (byte) ((value >> 56) & 0xffL)
        };
    }

    /**
     * Inverse of bytesToInt: 0x01020304 becomes {1,2,3,4}.
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) ((n >> 8) & 0xff);
        b[1] = (byte) ((n >> 16) & 0xff);
        b[0] = (byte) ((n >> 24) & 0xff);
        return b;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 5 dp at density
        // 1.5 gives 7.5 + 0.5 = 8.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Copies only the top-level keys; nested objects and arrays stay as org.json values. Any
     * failure, including text that is not a JSON object, is printed and gives null.
     */
    public static Map<String, Object> jsonToMap(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            HashMap<String, Object> hashMap = new HashMap<>();
            while (keys.hasNext()) {
                String next = keys.next();
                hashMap.put(next, jsonObject.get(next));
            }
            return hashMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isValidEmail(String strEmail) {
        if (TextUtils.isEmpty(strEmail)) {
            return false;
        }
        // Addresses longer than 31 characters fail before the pattern runs; matches() then
        // requires the whole string to fit.
        if (strEmail.length() > 31) {
            return false;
        }
        return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(strEmail).matches();
    }

    public static boolean isValidIpAddress(Context context, String addr) {
        if (addr.length() < 7 || addr.length() > 15 || TextUtils.isEmpty(addr)) {
            return false;
        }
        // find() only needs the pattern somewhere in addr, and the first octet may not be 0 or
        // start with 0.
        boolean matches = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}").matcher(addr).find();
        if (!matches) {
            return false;
        }
        // The resource text is used as a split pattern, and exactly four parts must come out.
        String[] split = addr.split(context.getResources().getString(R.string.str_point_udid));
        if (split.length != 4) {
            return false;
        }
        try {
            for (String part : split) {
                // Each part must parse to 0 through 255; a part that is not a number returns
                // false.
                if (Integer.parseInt(part) < 0 || Integer.parseInt(part) > 255) {
                    return false;
                }
            }
        } catch (Exception unused) {
            return false;
        }
        return matches;
    }

    /**
     * Only JSON objects pass; an array such as "[1]" fails because JSONObject rejects it.
     */
    public static boolean isValidJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static String toJsonString(Object obj) {
        Gson gson = new Gson();
        // A null object is written as the JSON literal null.
        if (obj == null) {
            JsonNull jsonNull = JsonNull.INSTANCE;
            StringWriter stringWriter = new StringWriter();
            try {
                gson.toJson(jsonNull, gson.newJsonWriter(stringWriter));
                return stringWriter.toString();
            } catch (IOException e) {
                // The checked IOException from creating the writer is wrapped in Gson's unchecked
                // JsonIOException.
                throw new JsonIOException(e);
            }
        } else {
            // Using the runtime class means fields of a subclass are written, not just those of
            // the declared type.
            Class<?> cls = obj.getClass();
            StringWriter stringWriter = new StringWriter();
            try {
                gson.toJson(obj, cls, gson.newJsonWriter(stringWriter));
                return stringWriter.toString();
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
        }
    }


}
