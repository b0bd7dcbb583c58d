/*
 * Pairs a batch position with its eCPM for sorting in loadBatch's pruning.
 */
package app.ads2;

public final class EcpmEntry {
    public int index;
    public double ecpm;
}
