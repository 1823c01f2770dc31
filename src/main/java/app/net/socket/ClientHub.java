/*
 * Holds one static shared instance and an empty listener marker interface.
 */
package app.net.socket;

public class ClientHub {
    public static ClientHub instance;

    public interface ClientListener {

    }
}
