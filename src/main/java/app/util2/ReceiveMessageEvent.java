/*
 * Carries one progress update of an incoming file: device IP, name, path, percent and state code,
 * all set once by the constructor.
 */
package app.util2;

/**
 * Progress of a file being received: transFileSize carries the percent; state 5 receiving, 6 received, 7 failed.
 */
public class ReceiveMessageEvent {

    public String deviceIp;
    public String fileName;
    public String filePath;
    public int transFileSize;
    public int state;

    public ReceiveMessageEvent(String deviceIp, String fileName, String filePath, int transFileSize, int state) {
        this.deviceIp = deviceIp;
        this.fileName = fileName;
        this.filePath = filePath;
        this.transFileSize = transFileSize;
        this.state = state;
    }
}
