/*
 * Builds and checks 1024-byte patterns made of four independent shuffles of the values 0 to 255,
 * and turns a pattern into a substitution table. A caller loads the table with setEncrypt, or with
 * setDecrypt, which stores the inverse of each shuffle. It then passes blocks to encrypt or
 * decrypt. Both run the same lookup, so the direction depends only on which setter ran last.
 * getMD5 is a separate static helper that returns a lowercase hex digest.
 */
package com.ralvefen.encryptfile;

import java.security.MessageDigest;
import java.security.SecureRandom;

//the pattern of a file is four random permutations of the 256 byte values;
//byte i of a block is substituted through permutation i % 4
public class Crypt {

    /**
     * Rows 0 to 3 each map a byte value to its replacement. The last setter call fills them, and
     * encrypt and decrypt both read them.
     */
    private byte[][] table = new byte[4][256];

    public byte[] getPattern() {
        SecureRandom random = new SecureRandom();
        byte[] pattern = new byte[1024];
        for (int i = 0; i < 1024; i++) {
            // The cast wraps, so each 256-byte part starts as 0, 1, ..., 255; for example, i = 300
            // stores 44.
            pattern[i] = (byte) i;
        }
        for (int part = 0; part < 4; part++) {
            for (int i = 255; i > 0; i--) {
                // Fisher-Yates step: j is drawn from 0..i inclusive, which makes every ordering of
                // the part equally likely.
                int j = random.nextInt(i + 1);
                byte swap = pattern[part * 256 + i];
                pattern[part * 256 + i] = pattern[part * 256 + j];
                pattern[part * 256 + j] = swap;
            }
        }
        return pattern;
    }

    public boolean isPattern(byte[] pattern) {
        if (pattern == null || pattern.length < 1024) {
            return false;
        }
        for (int part = 0; part < 4; part++) {
            boolean[] seen = new boolean[256];
            for (int i = 0; i < 256; i++) {
                // Masking gives 0..255, so the value can index seen. Since there are 256 slots,
                // 256 values with no repeat form a full permutation. Bytes past index 1023 are not
                // checked.
                int value = pattern[part * 256 + i] & 0xff;
                if (seen[value]) {
                    return false;
                }
                seen[value] = true;
            }
        }
        return true;
    }

    public void setEncrypt(byte[] pattern) {
        for (int i = 0; i < 1024; i++) {
            table[i / 256][i % 256] = pattern[i];
        }
    }

    public void setDecrypt(byte[] pattern) {
        for (int i = 0; i < 1024; i++) {
            // Inverts each part: if pattern[300] is 16, then table[1][16] becomes (byte) 300,
            // which is 44, the position the value came from.
            table[i / 256][pattern[i] & 0xff] = (byte) i;
        }
    }

    public byte[] encrypt(byte[] block) {
        return substitute(block);
    }

    public byte[] decrypt(byte[] block) {
        return substitute(block);
    }

    private byte[] substitute(byte[] block) {
        byte[] result = new byte[block.length];
        for (int i = 0; i < block.length; i++) {
            // The row choice restarts at 0 on every call, so decryption must receive blocks that
            // start at the same offsets modulo 4 as encryption did.
            result[i] = table[i % 4][block[i] & 0xff];
        }
        return result;
    }

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
