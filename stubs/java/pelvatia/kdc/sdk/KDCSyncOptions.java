/*
 * Stand-in for KDCSyncOptions of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * How a record is written out for Wireless Link Synchronous: the data, then the attached fields in
 * a fixed order, separated by the data delimiter and closed by the record delimiter.
 */
class KDCSyncOptions {
    boolean attachType;
    boolean attachSerialNumber;
    boolean attachTimestamp;
    boolean attachLocation;
    boolean attachAppQuantity;
    KDCConstants.DataDelimiter dataDelimiter = KDCConstants.DataDelimiter.NONE;
    KDCConstants.RecordDelimiter recordDelimiter = KDCConstants.RecordDelimiter.NONE;
}
