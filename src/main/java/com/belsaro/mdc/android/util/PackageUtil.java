package com.belsaro.mdc.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.belsaro.android.lib.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Information about the installed application package.
 */
public final class PackageUtil {

    private static final String TAG = "PACKAGE_UTIL";

    private PackageUtil() {
    }

    /**
     * SHA-1 fingerprint of the certificate the app is signed with, as upper-case hex pairs
     * joined by ':' (the form keytool prints, e.g. "AB:01:...:FF"). With several signers the
     * fingerprints are joined by ", ". Returns "" when the package or its signatures can't be read.
     */
    public static String getSH1(Context context) {
        return getCertificateFingerprint(context, "SHA-1");
    }

    @SuppressWarnings("deprecation")
    private static Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // From API 28 (P), signing info is read through signingInfo. Older releases only offer the
        // deprecated GET_SIGNATURES.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (info.signingInfo == null) {
                return null;
            }
            // With several signers, the current signers are used. With one signer, the rotation
            // history is used, so a rotated key yields more than one fingerprint.
            if (info.signingInfo.hasMultipleSigners()) {
                return info.signingInfo.getApkContentsSigners();
            }
            return info.signingInfo.getSigningCertificateHistory();
        }
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return info.signatures;
    }

    private static String getCertificateFingerprint(Context context, String algorithm) {
        if (context == null) {
            return "";
        }
        try {
            Signature[] signatures = getSignatures(context);
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            for (Signature signature : signatures) {
                // Null entries are skipped without adding a separator.
                if (signature == null) {
                    continue;
                }
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(fingerprint(signature.toByteArray(), algorithm));
            }
            return result.toString();
        } catch (Exception e) {
            Logger.e(TAG, e, "getCertificateFingerprint({})", algorithm);
            return "";
        }
    }

    private static String fingerprint(byte[] certificate, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] digest = md.digest(certificate);
        // Each byte takes three characters except the last: a 20-byte SHA-1 digest gives 59
        // characters.
        StringBuilder sb = new StringBuilder(digest.length * 3);
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // & 0xFF turns the signed byte into 0..255, so the byte -1 prints as "FF".
            sb.append(String.format("%02X", digest[i] & 0xFF));
        }
        return sb.toString();
    }
}
