/*
 * Drives file management through MainActivity's context menu and paste button. It covers cut,
 * copy, paste with replace prompts, delete, rename, details, send and open intents, and zip
 * compression and extraction. A cut, copy or extract picked from the menu stays pending while the
 * test navigates, and is carried out by paste or dropped by cancel.
 */
package com.ralvefen.encryptfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class FileOperationsTest extends AppTest {

    /**
     * Pressing paste runs the pending operation, and idling lets its background task and toast
     * finish.
     */
    void paste() {
        activity.findViewById(R.id.btnPaste).performClick();
        idle();
    }

    @Test
    public void cutCancelThenPasteFolderAndReplaceFile() throws Exception {
        write(new File(STORAGE, "Docs/a.txt"), 20);
        write(new File(STORAGE, "Docs/Inner/b.txt"), 20);
        write(new File(STORAGE, "Music/a.txt"), 5);
        launch();
        tap("Docs/");
        pick("a.txt", "cut");
        tap("Music/");
        // Cancel drops the pending cut and returns the list to Docs, where a.txt is still present.
        activity.findViewById(R.id.btnCancel).performClick();
        assertEquals(Arrays.asList("Inner/", "a.txt"), names());

        pick("a.txt", "cut");
        tap("Music/");
        paste();
        assertEquals("a.txt exists. Do you want to replace it?", shadowOf(dialog()).getMessage());
        // Confirms replacing the 5-byte Music/a.txt; the cut file arrives with its 20 bytes and is
        // gone from Docs.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(20, new File(STORAGE, "Music/a.txt").length());
        assertFalse(new File(STORAGE, "Docs/a.txt").exists());

        // Back goes from Music to the storage root.
        activity.onBackPressed();
        tap("Docs/");
        pick("Inner/", "cut");
        tap("Music/");
        // Cutting a folder moves it along with everything inside it.
        paste();
        assertTrue(new File(STORAGE, "Music/Inner/b.txt").exists());
        assertEquals("Folder moved: " + new File(STORAGE, "Music/Inner").getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPaste() throws Exception {
        File source = write(new File(STORAGE, "a.txt"), 3000);
        new File(STORAGE, "Music").mkdirs();
        launch();
        pick("a.txt", "copy");
        tap("Music/");
        paste();
        byte[] bytes = Files.readAllBytes(source.toPath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(STORAGE, "Music/a.txt").toPath()));
        // After paste the list shows the target folder, Music.
        assertEquals(Arrays.asList("a.txt"), names());

        activity.onBackPressed();
        pick("a.txt", "copy");
        // Pasting into the folder that holds the source asks to replace, and confirming must leave
        // the bytes intact.
        paste();
        press(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(bytes, Files.readAllBytes(source.toPath()));

        // A folder named a.txt now occupies the copy target's name.
        new File(STORAGE, "Docs/a.txt").mkdirs();
        ShadowToast.reset();
        pick("a.txt", "copy");
        tap("Docs/");
        paste();
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming closes the dialog and shows no toast; the earlier reset is what makes this
        // null check meaningful.
        assertFalse(dialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFileAndFullFolder() throws Exception {
        write(new File(STORAGE, "a.txt"), 10);
        write(new File(STORAGE, "Docs/Inner/b.txt"), 10);
        launch();
        pick("a.txt", "delete");
        // Delete asks first, and the positive button confirms.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("The file was deleted", ShadowToast.getTextOfLatestToast());
        pick("Docs/", "delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("The folder was deleted", ShadowToast.getTextOfLatestToast());
        // Only the Decrypted and Encrypted folders that the app creates at start remain.
        assertEquals(Arrays.asList("Decrypted/", "Encrypted/"), names());
    }

    @Test
    public void renameFolder() throws Exception {
        new File(STORAGE, "Docs").mkdirs();
        launch();
        pick("Docs/", "rename");
        // The rename field is prefilled with the name without its trailing slash.
        assertEquals("Docs", ((TextView) shadowOf(dialog()).getView()).getText().toString());
        answer("Papers");
        assertTrue(new File(STORAGE, "Papers").isDirectory());
        assertEquals(Arrays.asList("Decrypted/", "Encrypted/", "Papers/"), names());
    }

    @Test
    public void detailsOfFileAndFolder() throws Exception {
        write(new File(STORAGE, "Docs/a.txt"), 2048);
        write(new File(STORAGE, "Docs/b.txt"), 1);
        new File(STORAGE, "Docs/Inner").mkdirs();
        launch();
        pick("Docs/", "details");
        String folder = ((TextView) shadowOf(dialog()).getView()).getText().toString();
        // Folder details count the direct files and folders, and Path is the parent folder, here
        // the storage root.
        assertTrue(folder, folder.startsWith("- Content: 2 files , 1 Folder\n- Path: " + STORAGE.getPath() + "\n- Permissions: RW-\n- Modified: "));
        tap("Docs/");
        pick("a.txt", "details");
        String file = ((TextView) shadowOf(dialog()).getView()).getText().toString();
        // 2048 bytes formats as 2.00 KB through ListFile.convertBytes.
        assertTrue(file, file.startsWith("- Size: 2.00 KB\n- Path: " + new File(STORAGE, "Docs").getPath() + "\n"));
    }

    @Test
    public void sendAndOpenUseProviderUris() throws Exception {
        write(new File(STORAGE, "a.txt"), 10);
        launch();
        // Files are shared as content URIs of the app's provider, not as file paths.
        Uri uri = Uri.parse("content://com.ralvefen.encryptfile.provider/external/a.txt");
        pick("a.txt", "send");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Send goes through a chooser whose EXTRA_INTENT carries the ACTION_SEND intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        tap("a.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        // Tapping a file opens it with a MIME type that matches its .txt extension.
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void compressAndExtract() throws Exception {
        write(new File(STORAGE, "Docs/a.txt"), 1500);
        write(new File(STORAGE, "Docs/Inner/b.txt"), 10);
        new File(STORAGE, "Out").mkdirs();
        write(new File(STORAGE, "bad.zip"), 100);
        launch();
        pick("bad.zip", "extract");
        tap("Out/");
        paste();
        // A broken archive extracts nothing and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        pick("Docs/", "compress");
        // Compressing puts the zip beside the source, named after it.
        assertTrue(new File(STORAGE, "Docs.zip").isFile());
        pick("Docs.zip", "extract");
        tap("Out/");
        paste();
        // Extraction keeps the folder tree under the target folder.
        assertEquals(1500, new File(STORAGE, "Out/Docs/a.txt").length());
        assertEquals(10, new File(STORAGE, "Out/Docs/Inner/b.txt").length());
        activity.onBackPressed();
        tap("Docs/");
        pick("a.txt", "compress");
        assertTrue(new File(STORAGE, "Docs/a.txt.zip").isFile());
    }
}
