/*
 * A mutable pair of an enabled flag and a label, both public.
 */
package app.util2;

public class StatusItem {
    public boolean enabled;
    public String label;

    public StatusItem(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }
}
