/*
 * Parses a PEM public key and encrypts bytes with it using RSA with PKCS#1 v1.5 padding.
 * loadPublicKey strips the armour lines, joins the Base64 body and decodes it as an X.509 key.
 * encryptData then uses that key.
 */
package com.ZalteZa.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

public class RSAUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** Reads a PEM "PUBLIC KEY" (X.509) from the stream. */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines starting with five dashes are the BEGIN and END markers and are skipped. The
            // remaining lines are trimmed and joined.
            if (!line.startsWith("-----")) {
                body.append(line.trim());
            }
        }
        reader.close();
        byte[] der = Base64.decode(body.toString(), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** The data encrypted with the public key, or null when that fails. */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure gives null. That includes data longer than the padding allows, which
            // for a 2048-bit key is more than 245 bytes.
            return null;
        }
    }
}
