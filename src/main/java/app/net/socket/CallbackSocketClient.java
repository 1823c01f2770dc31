/*
 * WebSocket client that passes each server event to the listener it was built with. Text frames go
 * to the listener's onMessage, binary frames go to BaseTransferActivity.receiveFileChunk as file
 * data, and a close triggers cleanupDevice for the listener's device.
 */
package app.net.socket;

import java.net.URI;
import java.nio.ByteBuffer;

import app.base.BaseTransferActivity;

import org.java_websocket.client.WebSocketClient;

import org.java_websocket.handshake.ServerHandshake;

public class CallbackSocketClient extends WebSocketClient {

    /**
     * When not null it must be a BaseTransferActivity.DeviceListener, since every callback casts
     * it and any other type throws ClassCastException.
     */
    public final ClientHub.ClientListener listener;

    public CallbackSocketClient(ClientHub hub, URI uri, ClientHub.ClientListener listener) {
        super(uri);
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {

    }

    @Override
    public void onMessage(final String message) {
        if (this.listener != null) {
            ((BaseTransferActivity.DeviceListener) this.listener).onMessage(message);
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        if (this.listener != null) {
            BaseTransferActivity.DeviceListener deviceListener = (BaseTransferActivity.DeviceListener) this.listener;
            // This side has no server session, so null is passed in its place.
            BaseTransferActivity.receiveFileChunk(deviceListener.activity, null, deviceListener.device, bytes);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (this.listener != null) {
            BaseTransferActivity.DeviceListener deviceListener = (BaseTransferActivity.DeviceListener) this.listener;
            BaseTransferActivity.cleanupDevice(deviceListener.activity, deviceListener.device);
        }
    }

    @Override
    public void onError(Exception ex) {
    }
}
