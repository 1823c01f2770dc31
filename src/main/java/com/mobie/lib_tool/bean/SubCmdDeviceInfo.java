/*
 * The serialized fields describe the device to peers, while the transient block tracks one live
 * session: its sockets and clients, the file info in flight and the pending pull and push orders.
 * Each constructor fills the fields of one message shape and leaves the rest null or 0. Gson by
 * default leaves null fields out of its output, so each shape sends only what it set. Setters
 * exist only for fields that are changed after the object is built or parsed.
 */
package com.mobie.lib_tool.bean;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;

import java.util.List;

/**
 * A device as described in PROB/QR/LAN messages (Gson: field names are the JSON keys), and the app's
 * in-memory record of a peer. Runtime fields are transient so Gson neither sends nor parses them.
 * protocolVersion 3 is current; below 3 inner objects travel as JSON strings.
 */
public class SubCmdDeviceInfo {
    /**
     * Gson maps these names to JSON keys one for one, so renaming a field changes the wire format.
     */
    private String appName;
    private String platform;
    private String deviceName;
    private String deviceId;
    private String ip;
    private int port;
    private int portXfer;
    /**
     * A parsed message that lacks this key leaves it at 0, which falls in the below-3 case.
     */
    private int protocolVersion;
    private String t;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String sdkVersion;
    private String appVersion;
    private String ssid;
    private String mac;
    private String networkName;
    private String userId;
    private String userName;

    /**
     * Being transient keeps these out of Gson in both directions. A parsed peer starts with them
     * null, false or 0, and sending this object never includes the token or the socket objects.
     */
    private transient String token;
    private transient boolean server;
    private transient long heartTime;
    /**
     * The list is not created here; it stays null until setSockets is called.
     */
    private transient List<WebSocket> sockets;
    /**
     * Client connections for commands and for file data are kept apart, and both stay null until
     * set.
     */
    private transient WebSocketClient cmdClient;
    private transient WebSocketClient fileClient;
    /**
     * Three separate strings, each null until set; nothing in this class keeps them in step with
     * one another.
     */
    private transient String receiveFileInfoContent;
    private transient String savedFileInfoContent;
    private transient String sendFileInfoContent;
    /**
     * Starts at 0 and changes only through setReceivedLength.
     */
    private transient long receivedLength;
    /**
     * Pending pull and push orders keep their id and path on the peer's own object, so two peers
     * can each have an order open at the same time.
     */
    private transient String orderPullID;
    private transient String orderPullPath;
    private transient String orderPushID;
    private transient String orderPushPath;
    private transient String orderPushSavePath;
    /**
     * Starts at -1, not 0, so a length that was never set differs from a push of zero bytes.
     */
    private transient long orderPushLen = -1;
    private transient long start;
    private transient long totalLen;

    /**
     * Gson uses this constructor when parsing, so field initializers such as the one for
     * orderPushLen also run for parsed objects.
     */
    public SubCmdDeviceInfo() {
    }

    /**
     * Shape with a network address: ip, port and portXfer. The hardware and account fields stay
     * null.
     */
    public SubCmdDeviceInfo(String appName, String platform, String deviceName, String deviceId, String ip, int port,
                            int portXfer, int protocolVersion) {
        this.appName = appName;
        this.platform = platform;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.ip = ip;
        this.port = port;
        this.portXfer = portXfer;
        this.protocolVersion = protocolVersion;
    }

    /**
     * Shape with hardware and OS details but no address, so ip stays null and port and portXfer
     * stay 0.
     */
    public SubCmdDeviceInfo(String appName, String platform, String manufacturer, String model, String osVersion,
                            String sdkVersion, String deviceId, int protocolVersion) {
        this.appName = appName;
        this.platform = platform;
        this.manufacturer = manufacturer;
        this.model = model;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.deviceId = deviceId;
        this.protocolVersion = protocolVersion;
    }

    /**
     * The parameter order differs from the first constructor: ip comes before deviceId, and port
     * after both, so swapped String arguments still compile.
     */
    public SubCmdDeviceInfo(String platform, String deviceName, String ip, String deviceId, int port, String appVersion,
                            int protocolVersion) {
        this.platform = platform;
        this.deviceName = deviceName;
        this.ip = ip;
        this.deviceId = deviceId;
        this.port = port;
        this.appVersion = appVersion;
        this.protocolVersion = protocolVersion;
    }

    /**
     * Widest shape, with network and account fields; appName, deviceId and portXfer stay unset
     * here.
     */
    public SubCmdDeviceInfo(String ssid, int port, String ip, String mac, String networkName, String userId,
                            String userName, String deviceName, String model, String platform, String osVersion,
                            String appVersion, int protocolVersion) {
        this.ssid = ssid;
        this.port = port;
        this.ip = ip;
        this.mac = mac;
        this.networkName = networkName;
        this.userId = userId;
        this.userName = userName;
        this.deviceName = deviceName;
        this.model = model;
        this.platform = platform;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.protocolVersion = protocolVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public int getPortXfer() {
        return portXfer;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isServer() {
        return server;
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    public long getHeartTime() {
        return heartTime;
    }

    public void setHeartTime(long heartTime) {
        this.heartTime = heartTime;
    }

    public List<WebSocket> getSockets() {
        return sockets;
    }

    public void setSockets(List<WebSocket> sockets) {
        this.sockets = sockets;
    }

    public WebSocketClient getCmdClient() {
        return cmdClient;
    }

    public void setCmdClient(WebSocketClient cmdClient) {
        this.cmdClient = cmdClient;
    }

    public WebSocketClient getFileClient() {
        return fileClient;
    }

    public void setFileClient(WebSocketClient fileClient) {
        this.fileClient = fileClient;
    }

    public String getReceiveFileInfoContent() {
        return receiveFileInfoContent;
    }

    public void setReceiveFileInfoContent(String receiveFileInfoContent) {
        this.receiveFileInfoContent = receiveFileInfoContent;
    }

    public String getSavedFileInfoContent() {
        return savedFileInfoContent;
    }

    public void setSavedFileInfoContent(String savedFileInfoContent) {
        this.savedFileInfoContent = savedFileInfoContent;
    }

    public String getSendFileInfoContent() {
        return sendFileInfoContent;
    }

    public void setSendFileInfoContent(String sendFileInfoContent) {
        this.sendFileInfoContent = sendFileInfoContent;
    }

    public long getReceivedLength() {
        return receivedLength;
    }

    public void setReceivedLength(long receivedLength) {
        this.receivedLength = receivedLength;
    }

    public String getOrderPullID() {
        return orderPullID;
    }

    public void setOrderPullID(String orderPullID) {
        this.orderPullID = orderPullID;
    }

    public String getOrderPullPath() {
        return orderPullPath;
    }

    public void setOrderPullPath(String orderPullPath) {
        this.orderPullPath = orderPullPath;
    }

    public String getOrderPushID() {
        return orderPushID;
    }

    public void setOrderPushID(String orderPushID) {
        this.orderPushID = orderPushID;
    }

    public String getOrderPushPath() {
        return orderPushPath;
    }

    public void setOrderPushPath(String orderPushPath) {
        this.orderPushPath = orderPushPath;
    }

    public String getOrderPushSavePath() {
        return orderPushSavePath;
    }

    public void setOrderPushSavePath(String orderPushSavePath) {
        this.orderPushSavePath = orderPushSavePath;
    }

    public long getOrderPushLen() {
        return orderPushLen;
    }

    public void setOrderPushLen(long orderPushLen) {
        this.orderPushLen = orderPushLen;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTotalLen(long totalLen) {
        this.totalLen = totalLen;
    }
}
