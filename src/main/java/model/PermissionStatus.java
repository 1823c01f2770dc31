/*
 * Immutable holder for one permission answer, with its conversion to a JSON string for the PC.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** One permission answer to the PC: {"type","option","result","state"}. */
public class PermissionStatus {
    public final String type;
    public final String option;
    public final String result;
    public final String state;

    public PermissionStatus(String type, String option, String result, String state) {
        this.type = type;
        this.option = option;
        this.result = result;
        this.state = state;
    }

    public static String toJson(PermissionStatus status) {
        if (status == null) {
            // A null status becomes the JSON literal null rather than an exception.
            return "null";
        }
        JSONObject json = new JSONObject();
        try {
            // A null field value makes JSONObject drop the key, so the output can lack any of the
            // four names.
            json.put("type", status.type);
            json.put("option", status.option);
            json.put("result", status.result);
            json.put("state", status.state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
