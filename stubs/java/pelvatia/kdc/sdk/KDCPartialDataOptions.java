/*
 * Stand-in for KDCPartialDataOptions of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * Which part of a record the reader keeps (or erases): from a starting position, a length.
 */
public class KDCPartialDataOptions {
    private final int startingPosition;
    private final int length;
    private final KDCConstants.PartialDataAction dataAction;

    public KDCPartialDataOptions(int startingPosition, int length, KDCConstants.PartialDataAction dataAction) {
        this.startingPosition = startingPosition;
        this.length = length;
        this.dataAction = dataAction;
    }

    public int GetStartingPosition() {
        return startingPosition;
    }

    public int GetLength() {
        return length;
    }

    public KDCConstants.PartialDataAction GetDataAction() {
        return dataAction;
    }
}
