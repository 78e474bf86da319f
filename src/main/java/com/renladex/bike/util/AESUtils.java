package com.renladex.bike.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the Bluetooth lock's commands: AES (ECB, no padding) of a 16-byte command under the
 * lock's key, both given and returned as hex text.
 */
public class AESUtils {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * @param key     the lock key as hex (32 digits for AES-128), as the server sends it
     * @param command the plain command as hex, a multiple of 16 bytes
     * @return the encrypted command as upper-case hex
     */
    public static String encrypt(String key, String command) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(toByte(key), "AES"));
            return toHex(cipher.doFinal(toByte(command)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot encrypt the lock command", e);
        }
    }

    /**
     * Hex text to bytes, two digits a byte: "0A1B" gives {0x0A, 0x1B}.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * Bytes to upper-case hex text, two digits a byte.
     */
    public static String toHex(byte[] buf) {
        if (buf == null) return "";
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (byte b : buf) {
            result.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }
        return result.toString();
    }
}
