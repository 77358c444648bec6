package com.belsaro.mdc.android.util.crypto;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Elliptic-curve key helpers for ES256/384/512 signatures.
 */
public final class EcUtil {

    private static final String TAG = "EC_UTIL";

    private static final byte UNCOMPRESSED_POINT_TAG = 0x04;

    private EcUtil() {
    }

    /**
     * Domain parameters of NIST P-256 (secp256r1).
     */
    public static ECParameterSpec getParamSpecP256() throws NoSuchAlgorithmException, InvalidParameterSpecException {
        return getParamSpec("secp256r1");
    }

    public static ECParameterSpec getParamSpec(String curveName) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec(curveName));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    /**
     * Private key from its DER PKCS#8 encoding. A bare big-endian scalar (no longer than the P-256
     * order, 32 bytes) is also accepted and read as a P-256 key.
     */
    public static PrivateKey parsePrivateKey(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (key == null || key.length == 0) {
            throw new InvalidKeySpecException("empty EC private key");
        }
        KeyFactory keyFactory = KeyFactory.getInstance("EC");
        // Input of 32 bytes or fewer is read as a raw P-256 scalar. Anything longer must be
        // PKCS#8, so a raw P-384 (48-byte) or P-521 (66-byte) scalar fails there.
        if (key.length <= 32) {
            try {
                // BigInteger(1, ...) reads the bytes as unsigned, so a first byte of 0x80 or
                // higher does not make the scalar negative.
                return keyFactory.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, key), getParamSpecP256()));
            } catch (InvalidParameterSpecException e) {
                // The exception is wrapped so callers handle a single exception type for a bad
                // key.
                throw new InvalidKeySpecException(e);
            }
        }
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
    }

    /**
     * Public key from an uncompressed point 0x04 || X || Y, each coordinate as long as the curve's
     * field (32 bytes for P-256, so 65 bytes in all).
     */
    public static PublicKey fromUncompressedPoint(byte[] point, ECParameterSpec params) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (params == null) {
            throw new InvalidKeySpecException("missing EC parameters");
        }
        // The field size in bits is rounded up to whole bytes: 256 gives 32 and 521 gives 66, so a
        // P-521 point is 133 bytes.
        int fieldSize = (params.getCurve().getField().getFieldSize() + 7) / 8;
        if (point == null || point.length != 1 + 2 * fieldSize) {
            throw new InvalidKeySpecException("invalid uncompressed point length: " + (point == null ? 0 : point.length)
                    + ", expected " + (1 + 2 * fieldSize));
        }
        // Only the uncompressed form is accepted. A compressed point is 1 + fieldSize bytes long,
        // so it already fails the length check above.
        if (point[0] != UNCOMPRESSED_POINT_TAG) {
            throw new InvalidKeySpecException("point is not uncompressed (first byte " + point[0] + ")");
        }
        byte[] x = new byte[fieldSize];
        byte[] y = new byte[fieldSize];
        System.arraycopy(point, 1, x, 0, fieldSize);
        System.arraycopy(point, 1 + fieldSize, y, 0, fieldSize);
        // Both coordinates are read as unsigned big-endian numbers.
        ECPoint w = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params));
    }
}
