package com.peldalix.video.player.videoplayer.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a random IV. The AES key is the SHA-256 of the key string's UTF-8
 * bytes; the text form is Base64 of the 16-byte IV followed by the ciphertext. Plain Java, so the
 * feedback server can use it on a plain JVM.
 */
public class CryptLib {
    private static final int IV_LENGTH = 16;

    private final Cipher cipher;
    private final SecureRandom random = new SecureRandom();

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encryptPlainTextWithRandomIV(String plainText, String key) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * The inverse of encryptPlainTextWithRandomIV. Text that is not Base64, is too short to hold
     * an IV, or does not decrypt with this key throws a GeneralSecurityException.
     */
    public String decryptCipherTextWithRandomIV(String cipherText, String key) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(cipherText.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Cipher text is not Base64", e);
        }
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Cipher text is too short");
        }
        byte[] iv = Arrays.copyOfRange(in, 0, IV_LENGTH);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
