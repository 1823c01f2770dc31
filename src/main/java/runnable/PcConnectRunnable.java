/*
 * Builds a multipart form with act "pc_connect", the scanned text as the token, and this device's
 * uuid, ip, name and model. It posts the form to ApiClientFactory.baseUrl with the fragment's
 * OkHttp client, blocking on the calling thread. The outcome is reduced to one boolean and handed
 * to fragment.handler, so showConnected or showFailure runs on that handler's thread.
 */
package runnable;

import java.util.Map;

import api.ApiClientFactory;
import app.util.AppUtils;
import config.DeviceInfo;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import pelrivo.filetransfer.shareapp.fragment.connect.QRCodeFragment;

/**
 * Run on a worker thread after a PC's QR code was scanned: tells the API server this device's
 * address under the PC's token (act "pc_connect"), so the PC can connect to it. A reply without an
 * error code other than 0 shows the connected panel, anything else the failure panel.
 */
public class PcConnectRunnable implements Runnable {
    public final QRCodeFragment fragment;
    public final String qrCode;

    public PcConnectRunnable(QRCodeFragment fragment, String qrCode) {
        this.fragment = fragment;
        this.qrCode = qrCode;
    }

    @Override
    public void run() {
        // Stays false on any exception, non-2xx status, missing body or unparsable reply, so every
        // failure path ends in showFailure.
        boolean success = false;
        try {
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("act", "pc_connect")
                    .addFormDataPart("uuid", DeviceInfo.deviceId)
                    .addFormDataPart("token", qrCode)
                    .addFormDataPart("ip", DeviceInfo.ipAddress)
                    .addFormDataPart("name", DeviceInfo.deviceName)
                    .addFormDataPart("model", DeviceInfo.deviceModel)
                    .build();
            Request request = new Request.Builder().url(ApiClientFactory.baseUrl).method("POST", body).build();
            // try-with-resources closes the response and its body even when reading or parsing
            // throws.
            try (Response response = fragment.httpClient.newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                if (response.isSuccessful() && responseBody != null) {
                    Map<String, Object> map = AppUtils.jsonToMap(responseBody.string());
                    // A reply with no "error" key, or whose error value turns into the string "0",
                    // counts as success. Example: {"error":0} and {"ok":1} succeed, while
                    // {"error":3} fails.
                    success = map != null && (!map.containsKey("error") || String.valueOf(map.get("error")).equals("0"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous Runnable below can capture it.
        final boolean connected = success;
        // The fragment's panels are views, so they are switched on the handler's thread rather
        // than on this worker.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    fragment.showConnected();
                } else {
                    fragment.showFailure();
                }
            }
        });
    }
}
