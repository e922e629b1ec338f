/*
 * Unit test of Crypt without Android. A fresh pattern passes isPattern, while a copy with one
 * repeated value or a too-short array fails. A loaded table changes a uniform block, and getMD5
 * matches a fixed digest.
 */
package com.ralvefen.encryptfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class CryptTest {

    @Test
    public void patternsBlocksAndMD5() {
        Crypt crypt = new Crypt();
        byte[] pattern = crypt.getPattern();
        assertTrue(crypt.isPattern(pattern));
        byte[] repeated = pattern.clone();
        // Indexes 1000 and 1001 both lie in part 3, so that part now holds a value twice.
        repeated[1000] = repeated[1001];
        assertFalse(crypt.isPattern(repeated));
        assertFalse(crypt.isPattern(new byte[1024]));
        assertFalse(crypt.isPattern(new byte[100]));

        byte[] plain = new byte[1024];
        Arrays.fill(plain, (byte) 'a');
        crypt.setEncrypt(pattern);
        // Only checks that the output differs from the input, not that it decrypts.
        assertFalse(Arrays.equals(plain, crypt.encrypt(plain)));

        assertEquals("5d41402abc4b2a76b9719d911017c592", Crypt.getMD5("hello"));
    }
}
