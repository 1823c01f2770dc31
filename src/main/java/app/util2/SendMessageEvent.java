/*
 * Carries one progress update of an outgoing file: device IP, name, path, percent, state code and
 * a fileID. The constructor sets all of them once.
 */
package app.util2;

/**
 * Progress of a file being sent: transFileSize carries the percent; state 2 sending, 3 sent, 4 failed.
 */
public class SendMessageEvent {

    public String deviceIp;
    public String fileName;
    public String filePath;
    public int transFileSize;
    public int state;
    public long fileID;

    public SendMessageEvent(String deviceIp, String fileName, String filePath, int transFileSize, int state,
                            long fileID) {
        this.deviceIp = deviceIp;
        this.fileName = fileName;
        this.filePath = filePath;
        this.transFileSize = transFileSize;
        this.state = state;
        this.fileID = fileID;
    }
}
