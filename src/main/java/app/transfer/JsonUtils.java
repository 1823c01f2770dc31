package app.transfer;

import com.google.gson.Gson;

/**
 * Reads a JSON text into a bean through Gson (field names are the JSON keys).
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
