/*
 * Carries the accepted peer's name and ID; the constructor sets both fields once.
 */
package app.util2;

/**
 * This phone accepted a peer's connect request; the transfer screen marks that peer as connected.
 */
public class PassiveConnectEvent {

    public String deviceName;
    public String deviceID;

    public PassiveConnectEvent(String deviceName, String deviceID) {
        this.deviceName = deviceName;
        this.deviceID = deviceID;
    }
}
