package com.ralvefen.encryptfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class EncryptionTest extends AppTest {

    @Test
    public void encryptAndDecryptWithMasterPasswordRemovingSources() throws Exception {
        File plain = write(new File(STORAGE, "a.txt"), 2500);
        byte[] bytes = Files.readAllBytes(plain.toPath());
        options().putBoolean("opt_removesource", true).putBoolean("opt_removeencrypted", true).commit();
        launch();
        pick("a.txt", "encrypt");
        File encrypted = new File(STORAGE, "a.txt.cryx");
        assertEquals("File encrypted: " + encrypted.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(plain.exists());
        assertEquals(32 + 1024 + 2500, encrypted.length());

        pick("a.txt.cryx", "decrypt");
        assertArrayEquals(bytes, Files.readAllBytes(plain.toPath()));
        assertFalse(encrypted.exists());
    }

    @Test
    public void encryptFromDecryptedReplacesInEncrypted() throws Exception {
        write(new File(STORAGE, "Decrypted/b.txt"), 100);
        File old = write(new File(STORAGE, "Encrypted/b.txt.cryx"), 5);
        launch();
        tap("Decrypted/");
        pick("b.txt", "encrypt");
        assertTrue(dialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(32 + 1024 + 100, old.length());
    }

    @Test
    public void ownPasswordEncryptAndDecrypt() throws Exception {
        File plain = write(new File(STORAGE, "a.txt"), 1500);
        byte[] bytes = Files.readAllBytes(plain.toPath());
        options().putString("opt_encryption", "manual").putBoolean("opt_removesource", true).commit();
        launch();
        pick("a.txt", "encrypt");
        answer("12345");
        assertEquals("The password needs at least 6 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(STORAGE, "a.txt.cryx").exists());
        pick("a.txt", "encrypt");
        answer("secret1");
        assertFalse(plain.exists());

        pick("a.txt.cryx", "decrypt");
        assertEquals("a.txt.cryx was not encrypted with the master password", ShadowToast.getTextOfLatestToast());
        answer("wrong12");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertFalse(plain.exists());
        answer("secret1");
        assertArrayEquals(bytes, Files.readAllBytes(plain.toPath()));
    }

    @Test
    public void corruptFileIsNotDecrypted() throws Exception {
        write(new File(STORAGE, "c.cryx"), 32 + 1024 + 10);
        launch();
        pick("c.cryx", "decrypt");
        assertEquals("The file is corrupted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(STORAGE, "c").exists());
    }

    @Test
    public void moveToEncryptedAndOpeningEncryptedMovesPlainFilesOut() throws Exception {
        write(new File(STORAGE, "x.cryx"), 10);
        write(new File(STORAGE, "Encrypted/notes.txt"), 10);
        launch();
        pick("x.cryx", "moveencrypted");
        assertTrue(new File(STORAGE, "Encrypted/x.cryx").exists());
        tap("Encrypted/");
        assertEquals("Files that were not encrypted were moved to Decrypted", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(STORAGE, "Decrypted/notes.txt").exists());
        assertEquals("[x.cryx]", names().toString());
    }
}
