package com.evterel.component.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * Opens the replies that the backend encrypts for requests marked "type:rsa": Base64 text of
 * RSA blocks, made with the backend's private key and opened with its public key below.
 */
public class EncApi {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvucE8XnABjYdnhX4+gELeARBH54AZMvKi6DkZqXcXt0qI+ejzzBH7GinpfapJBJRNgRAx4keIkJm01KEwY1fON9PL0LYwyc2nNdQPyoKnppOdS2Dk42YybW9D0lF5rOCmGHwZP1beLkCgfeIVt40SUwf0i9UTOl7lUU1ubovx2QIDAQAB";

    private static final int BLOCK = 128;

    private static final EncApi INSTANCE = new EncApi();

    public static EncApi getInstance() {
        return INSTANCE;
    }

    public String dec(String text) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.decode(text.trim(), Base64.DEFAULT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += BLOCK) {
            out.write(cipher.doFinal(data, offset, Math.min(BLOCK, data.length - offset)));
        }
        return out.toString("UTF-8");
    }
}
