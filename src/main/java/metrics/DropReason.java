/*
 * Order matters: the stored reason is the ordinal, and MESSAGE_TOO_OLD is 0.
 */
package metrics;

/** Alasan event dibuang; disimpan sebagai ordinal di log_event_dropped.reason. */
public enum DropReason {
    MESSAGE_TOO_OLD
}
