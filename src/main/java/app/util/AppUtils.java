package app.util;

import android.content.Context;
import android.text.TextUtils;

import capture.CaptureEvent;

import checks.NullChecks;

import classrefs.ClassReference;

import contexts.BatteryInfo;
import contexts.Continuation;
import contexts.EmptyContext;
import contexts.InterceptorElement;

import coroutines.Continuations;
import coroutines.CoroutineDebug;
import coroutines.DefaultDispatcher;
import coroutines.HttpClient;
import coroutines.Job;
import coroutines.LazyCoroutine;
import coroutines.ListenerOwner;
import coroutines.NonDisposableHandle;
import coroutines.ProfileCallback;
import coroutines.RealCall;
import coroutines.SharedPrefs;
import coroutines.StandardCoroutine;

import functions.ShareFilesEvent;

import app.util2.ToastUtil;

import json.Gson;
import json.JsonIoException;
import json.JsonNull;

import kotlinx.coroutines.CoroutineStart;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import pelrivo.filetransfer.shareapp.R;

import org.json.JSONObject;

import ranges.IntRange;

import reflect.ErrorLogger;

import system.PropertyReader;

public class AppUtils {

    /**
     * mask bit 1 replaces context with EmptyContext, bit 2 replaces start with DEFAULT; obj is not
     * read.
     */
    public static Job launch(RealCall $this$launch, BatteryInfo context, CoroutineStart start, ShareFilesEvent block, int mask, Object obj) {
        StandardCoroutine standardCoroutine;
        // Bits of mask mark arguments that take their default value
        if ((mask & 1) != 0) {
            context = EmptyContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }

        BatteryInfo coroutineContext = $this$launch.getCoroutineContext().plus(context);
        BatteryInfo batteryInfo = coroutineContext;
        if (CoroutineDebug.DEBUG) {
            HttpClient httpClient = new HttpClient(ListenerOwner.idCounter.incrementAndGet());
            batteryInfo = batteryInfo.plus(httpClient);
        }

        DefaultDispatcher dispatcher = ProfileCallback.DEFAULT;
        // The default dispatcher is added only when the merged context has no interceptor of its
        // own.
        if (coroutineContext != dispatcher) {
            int key = InterceptorElement.LIMIT;
            if (coroutineContext.get(InterceptorElement.Key.KEY) == null) {
                batteryInfo = batteryInfo.plus(dispatcher);
            }
        }

        if (start.isLazy()) {
            standardCoroutine = new LazyCoroutine(batteryInfo, block);
        } else {
            standardCoroutine = new StandardCoroutine(batteryInfo, true);
        }
        Job job = standardCoroutine.context.get(Job.Key);
        // A fresh coroutine must not yet have a parent handle.
        boolean hasNoParent = standardCoroutine.parentHandle == null;
        if (!hasNoParent) {
            throw new IllegalStateException("Check failed.".toString());
        }

        if (job != null) {
            job.start();
            standardCoroutine.parentHandle = job.attachChild(standardCoroutine);
            // If the state is no longer a SharedPrefs after attaching, the handle is disposed at
            // once and swapped for a non-disposable one.
            if (!(standardCoroutine.state() instanceof SharedPrefs)) {
                standardCoroutine.parentHandle.dispose();
                standardCoroutine.parentHandle = NonDisposableHandle.INSTANCE;
            }
        } else {
            standardCoroutine.parentHandle = NonDisposableHandle.INSTANCE;
        }

        // Started only after the parent link is settled.
        start.invoke(block, standardCoroutine, standardCoroutine);
        return standardCoroutine;
    }

    /**
     * Big-endian: bytes[0] is most significant. Needs at least 4 bytes; extra bytes are ignored.
     * {0,0,1,2} gives 258.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[3] & 0xff) |
                ((bytes[2] & 0xff) << 8) |
                ((bytes[1] & 0xff) << 16) |
                ((bytes[0] & 0xff) << 24));
    }

    /**
     * Little-endian, the opposite order to bytesToInt. Needs at least 8 bytes; {1,0,0,0,0,0,0,0}
     * gives 1.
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
     * Recurses until no regular file in dirPath has the name. A missing or non-directory dirPath
     * returns fileName unchanged. The directory is listed again on each step.
     */
    public static String uniqueFileName(String dirPath, String fileName, int number) {
        boolean exists = false;
        File file = new File(dirPath);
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
            // The dot must be neither first nor last, so ".cfg" and "a." take the no-extension
            // path.
            if (dotIndex > 0 && dotIndex + 1 < fileName.length()) {
                String baseName = fileName.substring(0, dotIndex);
                String extension = fileName.substring(dotIndex + 1, fileName.length());
                // Base name already ends with a "(n)" counter
                if (baseName.lastIndexOf("(") >= 0 && baseName.lastIndexOf(")") >= 0 && baseName.length() - 1 <= baseName.lastIndexOf(")") && baseName.lastIndexOf(")") - baseName.lastIndexOf("(") > 1) {
                    String numberText = baseName.substring(baseName.lastIndexOf("(") + 1, baseName.lastIndexOf(")"));
                    try {
                        copyNumber = Integer.parseInt(numberText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With an extension a counter of 1 or more is bumped, e.g. "a(1).txt" becomes
                    // "a(2).txt". Non-numeric text leaves copyNumber at -1 and falls through.
                    if (copyNumber >= 1) {
                        return uniqueFileName(dirPath, baseName.substring(0, baseName.lastIndexOf("(")) + "(" + (copyNumber + 1) + ")." + extension, 2);
                    }
                }
                // For example "a.txt" with number 1 tries "a(1).txt". If that exists, the counter
                // branch above bumps it.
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
                // Without an extension only counters above 1 are bumped, so "a(1)" becomes
                // "a(1)(number)".
                if (copyNumber > 1) {
                    return uniqueFileName(dirPath, fileName.substring(0, fileName.lastIndexOf("(")) + "(" + (copyNumber + 1) + ")", 2);
                }
            }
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
     * An empty string returns true. Character.isDigit also accepts non-ASCII digits.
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
        // Comparing lowercase forms as well covers characters whose uppercase forms differ.
        return (upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2)) ? true : false;
    }

    /**
     * Throws if offset + length exceeds bytes.length.
     */
    public static byte[] subBytes(byte[] bytes, int offset, int length) {
        byte[] destination = new byte[length];
        System.arraycopy(bytes, offset, destination, 0, length);
        return destination;
    }

    /**
     * Inverse of bytesToLong: the least significant byte comes first.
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
     * Inverse of bytesToInt: 258 gives {0,0,1,2}.
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) ((n >> 8) & 0xff);
        b[1] = (byte) ((n >> 16) & 0xff);
        b[0] = (byte) ((n >> 24) & 0xff);
        return b;
    }

    public static final <T> Class<T> toJavaClass(ErrorLogger<T> $this$java) {
        NullChecks.checkExpression($this$java, "<this>");
        // The argument must be a ClassReference, otherwise the cast throws. For example int.class
        // becomes Integer.class.
        Class javaClass = ((ClassReference) $this$java).getJavaClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }

        // Map primitive types to their wrapper classes
        switch (javaClass.getName()) {
            case "double":
                javaClass = Double.class;
                break;
            case "int":
                javaClass = Integer.class;
                break;
            case "byte":
                javaClass = Byte.class;
                break;
            case "char":
                javaClass = Character.class;
                break;
            case "long":
                javaClass = Long.class;
                break;
            case "void":
                javaClass = Void.class;
                break;
            case "boolean":
                javaClass = Boolean.class;
                break;
            case "float":
                javaClass = Float.class;
                break;
            case "short":
                javaClass = Short.class;
                break;
            default:
                break;
        }
        return javaClass;
    }

    public static long getLongPropertyDefaults(String propertyName, long defaultValue, long minValue, long maxValue, int mask, Object obj) {
        // mask bit 4 forces minValue to 1, bit 8 forces maxValue to Long.MAX_VALUE.
        return getLongProperty(propertyName, defaultValue, (mask & 4) != 0 ? 1L : minValue, (mask & 8) != 0 ? Long.MAX_VALUE : maxValue);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds non-negative results, e.g. 10dp at density 2.75 gives 27.5 + 0.5, so
        // 28.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns null on invalid JSON. Values stay as org.json types, so nested objects remain
     * JSONObject.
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
        // Addresses longer than 31 chars are rejected before the pattern runs.
        if (strEmail.length() > 31) {
            return false;
        }
        return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(strEmail).matches();
    }

    public static boolean isValidIpAddress(Context context, String addr) {
        if (addr.length() < 7 || addr.length() > 15 || TextUtils.isEmpty(addr)) {
            return false;
        }
        // find() only needs a matching substring, so the split and range checks below do the rest.
        // The first octet cannot be 0.
        boolean matches = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}").matcher(addr).find();
        if (!matches) {
            return false;
        }
        // The separator comes from a string resource and is used as a regex; exactly four parts
        // are required.
        String[] split = addr.split(context.getResources().getString(R.string.str_point_udid));
        if (split.length != 4) {
            return false;
        }
        try {
            for (String part : split) {
                if (Integer.parseInt(part) < 0 || Integer.parseInt(part) > 255) {
                    return false;
                }
            }
        } catch (Exception unused) {
            return false;
        }
        return matches;
    }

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

    /**
     * Returns null both when the property is unset and when access is denied.
     */
    public static final String getSystemProperty(String name) {
        int marker = PropertyReader.marker;
        try {
            return System.getProperty(name);
        } catch (SecurityException unused) {
            return null;
        }
    }

    public static String toJsonString(Object obj) {
        Gson gson = new Gson();
        // A null obj serializes to the JSON literal null.
        if (obj == null) {
            JsonNull jsonNull = JsonNull.INSTANCE;
            StringWriter stringWriter = new StringWriter();
            try {
                gson.toJson(jsonNull, gson.newJsonWriter(stringWriter));
                return stringWriter.toString();
            } catch (IOException e) {
                throw new JsonIoException(e, 0);
            }
        } else {
            Class<?> cls = obj.getClass();
            StringWriter stringWriter = new StringWriter();
            try {
                gson.toJson(obj, cls, gson.newJsonWriter(stringWriter));
                return stringWriter.toString();
            } catch (IOException e) {
                throw new JsonIoException(e, 0);
            }
        }
    }

    /**
     * 2..36 inclusive, the range Character.digit accepts.
     */
    public static final int checkRadix(int i) {
        IntRange range = new IntRange(2, 36);
        if (!range.contains(i)) {
            throw new IllegalArgumentException("radix " + i + " was not in valid range " + range);
        }
        return i;
    }

    /**
     * Errors thrown while creating or first resuming the coroutine reach continuation as a failure
     * instead of propagating.
     */
    public static final <R, T> void startCoroutineSafely(ShareFilesEvent<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> continuation) {
        try {
            Continuation coroutine = ToastUtil.createUnintercepted$default(block, receiver, continuation);
            Continuations.resumeWith(ToastUtil.intercept(coroutine), CaptureEvent.INSTANCE);
        } catch (Throwable throwable) {
            continuation.resumeWith(ToastUtil.failure(throwable));
        }
    }

    /**
     * Returns defaultValue when the property is unset or unreadable, without range-checking it. An
     * empty, signless-digit-free or out-of-range value throws IllegalStateException.
     */
    public static final long getLongProperty(String propertyName, long defaultValue, long minValue, long maxValue) {
        NullChecks.checkParameter(propertyName, "propertyName");
        String systemProperty = getSystemProperty(propertyName);
        if (systemProperty != null) {

            NullChecks.checkExpression(systemProperty, "<this>");
            NullChecks.checkExpression(systemProperty, "<this>");
            int radix = checkRadix(10);
            int length = systemProperty.length();
            Long next = null;
            // Overflow-safe parse that accumulates the value as a negative number
            parse:
            if (length != 0) {
                char charAt = systemProperty.charAt(0);
                int index = 1;
                boolean negative = false;
                // Digits are accumulated as a negative number, so the positive limit is
                // -Long.MAX_VALUE. A negative value may reach Long.MIN_VALUE, so
                // "-9223372036854775808" parses.
                long limit = -Long.MAX_VALUE;
                // Any first char below '0' can only be a sign; a lone "+" or "-" is rejected.
                if (charAt < '0') {
                    if (length == 1) {
                        break parse;
                    }
                    if (charAt == '-') {
                        limit = Long.MIN_VALUE;
                        negative = true;
                    } else if (charAt != '+') {
                        break parse;
                    }
                } else {
                    index = 0;
                }
                // Long.MIN_VALUE / 36, narrowed to the real radix on first need
                long limitBeforeMul = -256204778801521550L;
                long result = 0;
                while (index < length) {
                    int digit = Character.digit((int) systemProperty.charAt(index), radix);
                    if (digit < 0) {
                        break parse;
                    }
                    // Checked before multiplying so that result * radix cannot overflow. The bound
                    // is recomputed once as limit / radix; failing a second time means overflow.
                    if (result < limitBeforeMul) {
                        if (limitBeforeMul != -256204778801521550L) {
                            break parse;
                        }
                        limitBeforeMul = limit / radix;
                        if (result < limitBeforeMul) {
                            break parse;
                        }
                    }
                    result *= radix;
                    // After multiplying, subtracting the digit must not pass the limit, e.g.
                    // "9223372036854775808" fails here.
                    if (result < limit + digit) {
                        break parse;
                    }
                    result -= digit;
                    index++;
                }
                // The accumulator is negative, so positive input is negated back.
                next = Long.valueOf(negative ? result : -result);
            }
            if (next == null) {
                String str2 = "System property '" + propertyName + "' has unrecognized value '" + systemProperty + '\'';
                throw new IllegalStateException(str2.toString());
            }
            long j = next.longValue();
            // Both bounds are inclusive.
            if (!(minValue <= j && maxValue >= j)) {
                String str3 = "System property '" + propertyName + "' should be in range " + minValue + ".." + maxValue + ", but is '" + j + '\'';
                throw new IllegalStateException(str3.toString());
            }
            return j;
        }
        return defaultValue;
    }

    public static int getIntProperty(String propertyName, int defaultValue, int minValue, int maxValue, int mask, Object obj) {
        // Bounds are ints, so the range check keeps the value within int before the cast. Bit 8
        // defaults the max to Integer.MAX_VALUE.
        return (int) getLongProperty(propertyName, defaultValue, (mask & 4) != 0 ? 1L : minValue, (mask & 8) != 0 ? 2147483647L : maxValue);
    }

}
