package com.belsaro.mdc.android.util.crypto;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Parses DER-encoded RSA keys. Private keys are PKCS#8 (PKCS#1 "RSA PRIVATE KEY" is accepted too
 * and wrapped), public keys X.509 SubjectPublicKeyInfo (PKCS#1 "RSA PUBLIC KEY" is accepted too).
 */
public final class RsaUtil {

    private static final String TAG = "RSA_UTIL";

    /** DER of AlgorithmIdentifier { rsaEncryption (1.2.840.113549.1.1.1), NULL }. */
    private static final byte[] RSA_ALGORITHM_ID = {
            0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00
    };

    private RsaUtil() {
    }

    /**
     * Tries PKCS#8 first and only falls back to PKCS#1 when that fails. Null or empty input is
     * rejected before the key factory is asked.
     */
    public static PrivateKey parsePrivateKey(byte[] der) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (der == null || der.length == 0) {
            throw new InvalidKeySpecException("empty RSA private key");
        }
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        try {
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (InvalidKeySpecException pkcs8Error) {
            // PrivateKeyInfo ::= SEQUENCE { version INTEGER 0, algorithm, privateKey OCTET STRING(pkcs1) }
            try {
                // DER INTEGER 0: tag 0x02, length 1, value 0. This is the PrivateKeyInfo version.
                byte[] version = {0x02, 0x01, 0x00};
                byte[] wrapped = Der.sequence(version, RSA_ALGORITHM_ID, Der.tlv(0x04, der));
                return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(wrapped));
            } catch (InvalidKeySpecException pkcs1Error) {
                // The caller gets the PKCS#8 error, not the one from the PKCS#1 wrapping attempt.
                throw pkcs8Error;
            }
        }
    }

    public static PublicKey parsePublicKey(byte[] der) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (der == null || der.length == 0) {
            throw new InvalidKeySpecException("empty RSA public key");
        }
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        try {
            return keyFactory.generatePublic(new X509EncodedKeySpec(der));
        } catch (InvalidKeySpecException x509Error) {
            // SubjectPublicKeyInfo ::= SEQUENCE { algorithm, subjectPublicKey BIT STRING(pkcs1) }
            try {
                // A BIT STRING's content starts with the count of unused bits. The extra leading
                // byte stays 0 from array creation, meaning every bit of the key is used.
                byte[] bitString = new byte[der.length + 1];
                System.arraycopy(der, 0, bitString, 1, der.length);
                byte[] wrapped = Der.sequence(RSA_ALGORITHM_ID, Der.tlv(0x03, bitString));
                return keyFactory.generatePublic(new X509EncodedKeySpec(wrapped));
            } catch (InvalidKeySpecException pkcs1Error) {
                throw x509Error;
            }
        }
    }

    /**
     * Minimal DER writer for the wrappers above.
     */
    static final class Der {
        private Der() {
        }

        /**
         * DER definite length: a single byte below 0x80, otherwise 0x81, 0x82 or 0x83 followed by
         * 1 to 3 big-endian length bytes. For example, a 300-byte value gets the header tag, 0x82,
         * 0x01, 0x2C.
         */
        static byte[] tlv(int tag, byte[] value) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(value.length + 6);
            out.write(tag);
            int len = value.length;
            if (len < 0x80) {
                out.write(len);
            } else if (len <= 0xFF) {
                out.write(0x81);
                out.write(len);
            } else if (len <= 0xFFFF) {
                out.write(0x82);
                out.write(len >>> 8);
                out.write(len & 0xFF);
            } else {
                out.write(0x83);
                out.write(len >>> 16);
                out.write((len >>> 8) & 0xFF);
                out.write(len & 0xFF);
            }
            out.write(value, 0, value.length);
            return out.toByteArray();
        }

        /**
         * Concatenates the already encoded parts in the given order and wraps them in a SEQUENCE
         * (tag 0x30).
         */
        static byte[] sequence(byte[]... parts) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                content.write(part, 0, part.length);
            }
            return tlv(0x30, content.toByteArray());
        }
    }
}
