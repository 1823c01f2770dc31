package app.registry;

import java.util.ArrayList;
import java.util.List;

import app.transfer.TransferClient;
import app.transfer.TransferSocketHandler;

/**
 * The open transfer connections, so that they can be closed when the app leaves.
 */
public class CallbackRegistry {

    /**
     * Handlers of the connections that peers opened to this phone's transfer port.
     */
    public static List<TransferSocketHandler> socketHandlers = new ArrayList<>();

    /**
     * Connections this phone opened to a peer's transfer port.
     */
    public static List<TransferClient> disconnectCallbacks = new ArrayList<>();
}
