/*
 * Runs encryption and decryption end to end through MainActivity's context menu, with options set
 * in shared preferences before launch. Covers the master and manual password paths, removal of
 * source files, cancelling a running task, replacing an existing encrypted file and rejecting a
 * corrupted one. Also covers how opening the Encrypted folder pushes plain files out to Decrypted.
 */
package com.ralvefen.encryptfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EncryptionTest extends AppTest {

    @Test
    public void encryptAndDecryptWithMasterPasswordRemovingSources() throws Exception {
        File plain = write(new File(STORAGE, "a.txt"), 2500);
        byte[] bytes = Files.readAllBytes(plain.toPath());
        // Both flags are set before launch so the activity reads them when it starts.
        options().putBoolean("opt_removesource", true).putBoolean("opt_removeencrypted", true).commit();
        launch();
        pick("a.txt", "encrypt");
        File encrypted = new File(STORAGE, "a.txt.cryx");
        assertEquals("File encrypted: " + encrypted.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(plain.exists());
        // Output is 32 + 1024 bytes of leading data plus one byte per input byte, so 3556 bytes
        // for a 2500-byte input.
        assertEquals(32 + 1024 + 2500, encrypted.length());

        pick("a.txt.cryx", "decrypt");
        assertArrayEquals(bytes, Files.readAllBytes(plain.toPath()));
        assertFalse(encrypted.exists());
    }

    @Test
    public void cancelledEncryptionKeepsTheSource() throws Exception {
        // 32 MB is large enough that the task is still running when cancel is pressed.
        File plain = write(new File(STORAGE, "big.bin"), 32 << 20);
        File encrypted = new File(STORAGE, "big.bin.cryx");
        options().putBoolean("opt_removesource", true).commit();
        launch();
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Holds tasks in a list so this one can run on a real thread while the main thread presses
        // the dialog button.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        pick("big.bin", "encrypt");
        Thread background = new Thread(tasks.get(0));
        background.start();
        // Waits until the output has passed its leading data plus 1024 bytes, which shows
        // encryption is under way.
        while (encrypted.length() < 32 + 1024 + 1024) {
            Thread.yield();
        }
        // The positive button of the progress dialog cancels. After join and idle, the source must
        // remain and the partial output must be gone, despite opt_removesource.
        press(AlertDialog.BUTTON_POSITIVE);
        background.join();
        idle();
        assertTrue(plain.exists());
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
        // Confirms the replace prompt, raised because Encrypted already holds b.txt.cryx.
        press(AlertDialog.BUTTON_POSITIVE);
        // The old 5-byte file now has the full encrypted length for 100 bytes of input.
        assertEquals(32 + 1024 + 100, old.length());
    }

    @Test
    public void ownPasswordEncryptAndDecrypt() throws Exception {
        File plain = write(new File(STORAGE, "a.txt"), 1500);
        byte[] bytes = Files.readAllBytes(plain.toPath());
        options().putString("opt_encryption", "manual").putBoolean("opt_removesource", true).commit();
        launch();
        pick("a.txt", "encrypt");
        // Five characters is below the six-character minimum, so nothing is written.
        answer("12345");
        assertEquals("The password needs at least 6 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(STORAGE, "a.txt.cryx").exists());
        pick("a.txt", "encrypt");
        answer("secret1");
        assertFalse(plain.exists());

        pick("a.txt.cryx", "decrypt");
        assertEquals("a.txt.cryx was not encrypted with the master password", ShadowToast.getTextOfLatestToast());
        // The same prompt is answered again after each failure, and a wrong password leaves no
        // output file.
        answer("wrong12");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertFalse(plain.exists());
        answer("secret1");
        assertArrayEquals(bytes, Files.readAllBytes(plain.toPath()));
    }

    @Test
    public void corruptFileIsNotDecrypted() throws Exception {
        // Exactly the leading size plus 10 bytes of generated content, which is not a valid
        // encrypted file.
        write(new File(STORAGE, "c.cryx"), 32 + 1024 + 10);
        launch();
        pick("c.cryx", "decrypt");
        assertEquals("The file is corrupted", ShadowToast.getTextOfLatestToast());
        // The output name would be the input name without .cryx.
        assertFalse(new File(STORAGE, "c").exists());
    }

    @Test
    public void moveToEncryptedAndOpeningEncryptedMovesPlainFilesOut() throws Exception {
        write(new File(STORAGE, "x.cryx"), 10);
        write(new File(STORAGE, "Encrypted/notes.txt"), 10);
        write(new File(STORAGE, "Encrypted/readme"), 10);
        write(new File(STORAGE, "Decrypted/readme"), 10);
        launch();
        pick("x.cryx", "moveencrypted");
        assertTrue(new File(STORAGE, "Encrypted/x.cryx").exists());
        tap("Encrypted/");
        // Opening Encrypted moves files without the cryx extension to Decrypted.
        assertEquals("Files that were not encrypted were moved to Decrypted", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(STORAGE, "Decrypted/notes.txt").exists());
        // readme already existed in Decrypted, so the moved copy gets the (1) suffix.
        assertTrue(new File(STORAGE, "Decrypted/readme(1)").exists());
        assertEquals("[x.cryx]", names().toString());
    }
}
