package com.renladex.bike.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Bluetooth lock's command cipher: AES-128 of the hex command under the hex key. */
public class AESUtilsTest {

    @Test
    public void encryptsTheCommandWithTheLockKey() {
        // FIPS-197 appendix C.1 example vector.
        String key = "000102030405060708090a0b0c0d0e0f";
        String command = "00112233445566778899aabbccddeeff";

        String encrypted = AESUtils.encrypt(key, command);

        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", encrypted);
        assertEquals(16, AESUtils.toByte(encrypted).length);
        assertEquals("0200", AESUtils.toHex(new byte[] {0x02, 0x00}));
    }
}
