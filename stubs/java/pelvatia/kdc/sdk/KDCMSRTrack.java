/*
 * Stand-in for KDCMSRTrack of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * The magnetic stripe tracks the reader sends: bit 0 track 1, bit 1 track 2, bit 2 track 3.
 */
public class KDCMSRTrack {
    private int tracks;

    public KDCMSRTrack() {
    }

    /** From the reader's reply (binary). */
    KDCMSRTrack(byte[] raw) {
        tracks = KDCConverter.ToInt32(raw) & 0x07;
    }

    public void EnableTrack(KDCConstants.MSRTrack track, boolean enable) {
        int bit = 1 << track.ordinal();
        tracks = enable ? (tracks | bit) : (tracks & ~bit);
    }

    int GetTracks() {
        return tracks;
    }
}
