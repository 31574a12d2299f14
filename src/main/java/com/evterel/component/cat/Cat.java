package com.evterel.component.cat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Tamper check: the app is legal only when it is signed with the release certificate. The digest
 * of that certificate is not part of these sources, so no build made from them passes.
 */
public class Cat {

    /** SHA-256 of the release signing certificate, in upper-case hex. */
    private static final String RELEASE_CERT_SHA256 = "";

    private final Context context;

    public Cat(Context context) {
        this.context = context;
    }

    public boolean check() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return false;
            for (Signature signature : info.signatures) {
                if (!RELEASE_CERT_SHA256.equals(sha256(signature.toByteArray()))) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
