/*
 * Computes HMAC tags and RSA or ECDSA signatures over one or more byte chunks, and checks RSA and
 * ECDSA signatures. Each public algorithm method comes as a pair: the byte-array overload turns
 * raw key bytes into a key object through RsaUtil or EcUtil, then calls the key-object overload,
 * which picks a JCA algorithm name and hands off to the private hmac, sign or verify helper. Each
 * helper makes a new Mac or Signature for every call and feeds the chunks in argument order, so
 * several chunks give the same result as their concatenation. No state is kept between calls.
 */
package com.belsaro.mdc.android.util.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class SignatureUtil {
    /**
     * The constructor is private because every member is static or the nested enum.
     */
    private SignatureUtil() {
    }

    /**
     * The tag is 32 bytes; for example hs256(k, a, b) equals hs256(k, a followed by b), because
     * Mac.update is cumulative.
     */
    public static byte[] hs256(byte[] key, byte[]... chunks) throws InvalidKeyException, NoSuchAlgorithmException {
        return hmac("HmacSHA256", key, chunks);
    }

    /**
     * Gives a 48-byte tag, built the same way as hs256.
     */
    public static byte[] hs384(byte[] key, byte[]... chunks) throws InvalidKeyException, NoSuchAlgorithmException {
        return hmac("HmacSHA384", key, chunks);
    }

    /**
     * Gives a 64-byte tag, built the same way as hs256.
     */
    public static byte[] hs512(byte[] key, byte[]... chunks) throws InvalidKeyException, NoSuchAlgorithmException {
        return hmac("HmacSHA512", key, chunks);
    }

    /**
     * SecretKeySpec labels the raw bytes with the MAC name. A null or empty key array makes it
     * throw an unchecked IllegalArgumentException, which is not among the declared exceptions.
     */
    private static byte[] hmac(String algo, byte[] k, byte[][] chunks) throws NoSuchAlgorithmException, InvalidKeyException {
        final SecretKey key = new SecretKeySpec(k, algo);
        return hmac(algo, key, chunks);
    }

    /**
     * A new Mac is made on each call, so concurrent callers never share one. Passing no chunks
     * gives the tag of an empty message.
     */
    private static byte[] hmac(String algo, SecretKey key, byte[][] chunks) throws NoSuchAlgorithmException, InvalidKeyException {
        final Mac mac = Mac.getInstance(algo);
        mac.init(key);
        for (byte[] chunk : chunks) {
            mac.update(chunk);
        }
        return mac.doFinal();
    }

    public static byte[] rs256(byte[] pkcs8, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // RsaUtil.parsePrivateKey builds the key, and any failure there reaches the caller as the
        // InvalidKeySpecException declared here.
        return rs256(RsaUtil.parsePrivateKey(pkcs8), data);
    }

    public static byte[] rs256(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return sign("SHA256withRSA", privateKey, data);
    }

    /**
     * A signature that does not match gives false, but badly formed signature bytes can make
     * Signature.verify throw SignatureException instead.
     */
    public static boolean verifyRs256(byte[] x509KeySpec, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return verifyRs256(RsaUtil.parsePublicKey(x509KeySpec), signature, data);
    }

    public static boolean verifyRs256(PublicKey publicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return verify("SHA256withRSA", publicKey, signature, data);
    }

    public static byte[] rs384(byte[] pkcs8, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return rs384(RsaUtil.parsePrivateKey(pkcs8), data);
    }

    public static byte[] rs384(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return sign("SHA384withRSA", privateKey, data);
    }

    public static boolean verifyRs384(byte[] KeySpec, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return verifyRs384(RsaUtil.parsePublicKey(KeySpec), signature, data);
    }

    public static boolean verifyRs384(PublicKey publicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return verify("SHA384withRSA", publicKey, signature, data);
    }

    public static byte[] rs512(byte[] pkcs8, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return rs512(RsaUtil.parsePrivateKey(pkcs8), data);
    }

    public static byte[] rs512(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return sign("SHA512withRSA", privateKey, data);
    }


    public static boolean verifyRs512(byte[] KeySpec, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return verifyRs512(RsaUtil.parsePublicKey(KeySpec), signature, data);
    }

    public static boolean verifyRs512(PublicKey publicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return verify("SHA512withRSA", publicKey, signature, data);
    }

    public static byte[] es256(byte[] key, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return es256(EcUtil.parsePrivateKey(key), data);
    }

    /**
     * JCA's SHA256withECDSA writes the signature as a DER-encoded (r, s) sequence, so its length
     * varies. The verifyEs methods expect that same form.
     */
    public static byte[] es256(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return sign("SHA256withECDSA", privateKey, data);
    }

    public static boolean verifyEs256(byte[] uncompressedPoint, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, InvalidParameterSpecException {
        // The point bytes become a public key on the curve returned by EcUtil.getParamSpecP256().
        // They must be on that curve, or the key cannot be built.
        return verifyEs256(EcUtil.fromUncompressedPoint(uncompressedPoint, EcUtil.getParamSpecP256()), signature, data);
    }

    public static boolean verifyEs256(PublicKey publicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return verify("SHA256withECDSA", publicKey, signature, data);
    }

    public static byte[] es384(byte[] key, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return es384(EcUtil.parsePrivateKey(key), data);
    }

    public static byte[] es384(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return sign("SHA384withECDSA", privateKey, data);
    }

    public static boolean verifyEs384(byte[] uncompressedPoint, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, InvalidParameterSpecException {
        // ES384 pairs SHA-384 with the secp384r1 curve, selected by its name.
        return verifyEs384(EcUtil.fromUncompressedPoint(uncompressedPoint, EcUtil.getParamSpec("secp384r1")), signature, data);
    }

    public static boolean verifyEs384(PublicKey publicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return verify("SHA384withECDSA", publicKey, signature, data);
    }

    public static byte[] es512(byte[] key, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return es512(EcUtil.parsePrivateKey(key), data);
    }

    public static byte[] es512(PrivateKey privateKey, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return sign("SHA512withECDSA", privateKey, data);
    }

    public static boolean verifyEs512(byte[] uncompressedPoint, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, InvalidParameterSpecException {
        // ES512 pairs SHA-512 with secp521r1, a 521-bit curve, not a 512-bit one.
        return verifyEs512(EcUtil.fromUncompressedPoint(uncompressedPoint, EcUtil.getParamSpec("secp521r1")), signature, data);
    }

    public static boolean verifyEs512(PublicKey publicKey, byte[] signature, byte[]... data) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return verify("SHA512withECDSA", publicKey, signature, data);
    }

    /**
     * The parameter named update is the signing key. sign() returns the signature and resets the
     * Signature, but the object is dropped after each call.
     */
    private static byte[] sign(String algo, PrivateKey update, byte[][] chunks) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        final Signature signature = Signature.getInstance(algo);
        signature.initSign(update);
        for (byte[] chunk : chunks) {
            signature.update(chunk);
        }
        return signature.sign();
    }

    /**
     * This mirrors sign, except that initVerify takes the public key and the final step compares
     * the fed data against sign.
     */
    private static boolean verify(String algo, PublicKey update, byte[] sign, byte[][] chunks) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        final Signature signature = Signature.getInstance(algo);
        signature.initVerify(update);
        for (byte[] chunk : chunks) {
            signature.update(chunk);
        }
        return signature.verify(sign);
    }

    /**
     * These are the nine algorithm identifiers that the methods above cover; nothing in this class
     * reads the enum.
     */
    public enum SignatureAlgo {
        HS256, HS384, HS512, RS256, RS384, RS512, ES256, ES384, ES512
    }
}
