/*
 * Encrypts a string for transmission with a hybrid scheme. The UTF-8 bytes pass through
 * ByteProcessor.process and are encrypted under a fresh random AES-128 key in CBC mode. The IV and
 * ciphertext are authenticated with HMAC-SHA256 under a second random key. Both keys are RSA-OAEP
 * encrypted with an embedded public key that is parsed once and cached in RsaKeyHolder. The result
 * is the pipe-joined string v1|key|hmacKey|payload, and every checked crypto exception propagates
 * to the caller.
 */
package com.qq.e.tan.runtime;

import android.util.Base64;

import com.qq.e.tan.util.ByteProcessor;
import com.qq.e.tan.util.RsaKeyHolder;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class PayloadEncryptor {
    /**
     * 使用随机AES密钥（CBC）加密数据并以HMAC-SHA256签名，再用RSA公钥加密AES密钥与HMAC密钥
     */
    public static String encrypt(String data) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A null input throws NullPointerException here.
        final byte[] dataArr0 = data.getBytes(StandardCharsets.UTF_8);
        final byte[] dataArr = ByteProcessor.process(dataArr0);
        // The embedded X.509 key is parsed only while nothing is cached, and later calls reuse the
        // cached key.
        if (RsaKeyHolder.publicKey == null) {
            final byte[] publicKeyBytes0 = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1hAJdwe3sQTom7NJYOkaoa3xSd9aA7eveZigbbQFxtJ2LQiS+6LoVqLTMEaNYBtPAmF5VxVy/339nr1Z9U6LpnI6scDAE8jSAB9CmsmdOYKoNJQUJJGJfRF3YO/eADl9hZby9DPy3+UFbhSH3HnsY6DDkWHBZZZLm9EjetKOIQYHwhQHeB01ett/FC8TcG0Agsqj7vmMcG1Rz0FG7aaX+2fb1aqSgpmkBuEeEZrG3lculv8q9RHoPBLE6CPFVT7tDaJ8xDqiY4VgHkOABqIhDaItqy9DgJO+42QVWac1+k0NXi9DfrNIxwnkYwUKziNKGLDsdrwz/sqpq+4y1NhYdwIDAQAB", Base64.DEFAULT);
            final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes0);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RsaKeyHolder.publicKey = keyFactory.generatePublic(keySpec);
        }

        final PublicKey publicKey = RsaKeyHolder.publicKey;
        // Sixteen bytes each give an AES-128 key, an IV of one AES block and the HMAC key; each
        // call draws new ones.
        byte[] iv = new byte[16];
        byte[] key = new byte[16];
        byte[] keyHmac = new byte[16];
        new SecureRandom().nextBytes(iv);
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(keyHmac);

        final Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryptor.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds the length up to the next multiple of 16, so 20 bytes become 32 and
        // 32 bytes become 48.
        final byte[] encrypted = encryptor.doFinal(dataArr);

        // mac
        final Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(keyHmac, "HmacSHA256"));
        // The MAC covers the IV, then the ciphertext, so a receiver must recompute it in that
        // order.
        hmac.update(iv);
        hmac.update(encrypted);
        byte[] mac = hmac.doFinal();
        // Layout is mac(32) then iv(16) then ciphertext; for a 20-byte input that is 32 + 16 + 32
        // = 80 bytes.
        final byte[] signed = new byte[mac.length + iv.length + encrypted.length];
        System.arraycopy(mac, 0, signed, 0, mac.length);
        System.arraycopy(iv, 0, signed, mac.length, iv.length);
        System.arraycopy(encrypted, 0, signed, mac.length + iv.length, encrypted.length);

        final Cipher rsaCipher1 = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsaCipher1.init(Cipher.ENCRYPT_MODE, publicKey);
        // Each 16-byte key is RSA-encrypted on its own with a separate cipher instance.
        final byte[] key2 = rsaCipher1.doFinal(key);

        final Cipher rsaCipher2 = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsaCipher2.init(Cipher.ENCRYPT_MODE, publicKey);
        final byte[] keyHmac2 = rsaCipher2.doFinal(keyHmac);

        // base64 url no wrap
        final int Base64_URL_NO_WRAP = (Base64.URL_SAFE | Base64.NO_WRAP);
        final String finalKey = Base64.encodeToString(key2, Base64_URL_NO_WRAP);
        final String finalKeyHmac = Base64.encodeToString(keyHmac2, Base64_URL_NO_WRAP);
        final String finalPayload = Base64.encodeToString(signed, Base64_URL_NO_WRAP);
        return "v1|" + finalKey + "|" + finalKeyHmac + "|" + finalPayload;
    }
}
