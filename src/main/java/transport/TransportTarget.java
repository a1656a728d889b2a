/*
 * Names one transport whose events are read and uploaded together.
 */
package transport;

/** Transport yang punya event tersimpan. */
public final class TransportTarget {
    public final String name;

    public TransportTarget(String name) { this.name = name; }
}
