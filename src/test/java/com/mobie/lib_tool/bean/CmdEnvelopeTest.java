/*
 * Checks the JSON envelopes of commands as AppUtils writes them and as the readers take them back.
 * A CONN request and reply must keep cmd and payload under their own keys, a device must leave its
 * runtime fields out of the JSON, and a stored XFER request must read back under both payload
 * forms. The payloads are read with Gson after going through AppUtils.jsonToMap or Gson's Object
 * typing, as the readers do.
 */
package com.mobie.lib_tool.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import app.transfer.JsonUtils;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CmdEnvelopeTest {

    /**
     * A CONN command as MainActivity.openConnection sends it (an object from protocol 3 on, a JSON string below)
     * and the reply: the readers (CommandServer, BaseTransferActivity.connectAndSend) take "cmd" and "request" or
     * "response" from jsonToMap and parse that value's text as the payload.
     */
    @Test
    public void readersFindCmdAndPayloadUnderTheirKeys() {
        SubCmdConnectInfo open = new SubCmdConnectInfo("open", "ShareApp");
        // The same payload as an object and as its JSON text; both must give the same subcmd and
        // token.
        for (Object payload : new Object[]{open, AppUtils.toJsonString(open)}) {
            Map<String, Object> map = AppUtils.jsonToMap(AppUtils.toJsonString(new CmdRequestInfo("CONN", payload)));
            assertEquals("CONN", String.valueOf(map.get("cmd")));
            assertFalse(map.containsKey("response"));
            // The value under "request" is turned into text with String.valueOf and parsed, which
            // has to work for both payload forms.
            SubCmdConnectInfo read = new Gson().fromJson(String.valueOf(map.get("request")), SubCmdConnectInfo.class);
            assertEquals("open", read.getSubcmd());
            assertEquals("ShareApp", read.getToken());
        }
        // A reply carries its payload under "response" and has no "request" key.
        Map<String, Object> reply = AppUtils.jsonToMap(AppUtils.toJsonString(new CmdResponseInfo("CONN", new SubCmdConnectInfo("reject", 1))));
        assertFalse(reply.containsKey("request"));
        assertEquals("reject", new Gson().fromJson(String.valueOf(reply.get("response")), SubCmdConnectInfo.class).getSubcmd());
    }

    /**
     * A device sent in PROB and QR messages carries its description and none of the runtime fields.
     */
    @Test
    public void deviceJsonLeavesRuntimeFieldsOut() {
        SubCmdDeviceInfo device = new SubCmdDeviceInfo("ShareApp", "Android", "Pixel", "dev-1", "127.0.0.1", 8080, 8081, 3);
        device.setToken("ShareApp");
        device.setServer(true);
        device.setHeartTime(42L);
        device.setSockets(new ArrayList<>());
        device.setSendFileInfoContent("{}");
        device.setOrderPushLen(7L);
        String json = AppUtils.toJsonString(device);
        Map<String, Object> map = AppUtils.jsonToMap(json);
        // Each runtime field set above must be missing from the JSON; the first argument names the
        // failing key.
        for (String runtime : new String[]{"token", "server", "heartTime", "sockets", "sendFileInfoContent", "orderPushLen"}) {
            assertFalse(runtime, map.containsKey(runtime));
        }
        // The described fields, ports and protocol version among them, come back through
        // JsonUtils.
        SubCmdDeviceInfo read = JsonUtils.fromJson(json, SubCmdDeviceInfo.class);
        assertEquals("dev-1", read.getDeviceId());
        assertEquals("127.0.0.1", read.getIp());
        assertEquals(8081, read.getPortXfer());
        assertEquals(3, read.getProtocolVersion());
    }

    /**
     * An XFER request kept in sendFileInfoContent (FileTransActivity) reads back as BaseTransferActivity reads it:
     * below protocol 3 the request is a JSON string cast to String, from 3 on a map written out again.
     */
    @Test
    public void storedTransferRequestReadsBackInBothProtocols() {
        // The size 5000000000 lies beyond int range, so the test checks that both routes keep the
        // long.
        SubCmdTransInfo sent = new SubCmdTransInfo("info", 1765812345678L, 1, 1, "a.mp4", "/sdcard/a.mp4", 5000000000L);
        // Legacy form: the request is a JSON string, which Gson reads into the Object field as a
        // String, hence the cast below.
        CmdInfo legacy = new Gson().fromJson(AppUtils.toJsonString(new CmdRequestInfo("XFER", AppUtils.toJsonString(sent))), CmdRequestInfo.class);
        // Current form: the request is an object, which Gson reads into the Object field as a map
        // whose numbers are doubles; both longs here are below 2^53, so they stay exact as
        // doubles.
        CmdInfo current = new Gson().fromJson(AppUtils.toJsonString(new CmdRequestInfo("XFER", sent)), CmdRequestInfo.class);
        SubCmdTransInfo[] reads = {
                new Gson().fromJson((String) legacy.getRequest(), SubCmdTransInfo.class),
                new Gson().fromJson(AppUtils.toJsonString(current.getRequest()), SubCmdTransInfo.class)};
        for (SubCmdTransInfo read : reads) {
            assertEquals(1765812345678L, read.getId());
            assertEquals("/sdcard/a.mp4", read.getPath());
            assertEquals(5000000000L, read.getSize());
        }
    }
}
