/*
 * A mutable pair of an int id and a name, both public fields.
 */
package app.util2;

public class NamedId {
    public int id;
    public String name;
    public NamedId(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
