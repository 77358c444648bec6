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
