package pelvatia.kdc.sdk;

import java.util.EnumSet;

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

    public boolean IsTrackEnabled(KDCConstants.MSRTrack track) {
        return (tracks & (1 << track.ordinal())) != 0;
    }

    public EnumSet<KDCConstants.MSRTrack> GetEnabledTracks() {
        EnumSet<KDCConstants.MSRTrack> set = EnumSet.noneOf(KDCConstants.MSRTrack.class);
        for (KDCConstants.MSRTrack track : KDCConstants.MSRTrack.values()) {
            if (IsTrackEnabled(track))
                set.add(track);
        }
        return set;
    }

    int GetTracks() {
        return tracks;
    }
}
