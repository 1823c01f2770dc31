package util;

/** Turns an id sent by the PC into the argument of an "_id =?" selection. */
public class IdCodec {
    public static String format(String id, String suffix) {
        return (id + suffix).trim();
    }
}
