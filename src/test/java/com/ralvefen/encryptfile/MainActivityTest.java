/*
 * Tests navigation in MainActivity: the first listing of storage, browsing folders with the
 * breadcrumb buttons, back handling with its exit confirmation, and the toolbar menu shortcuts and
 * dialogs.
 */
package com.ralvefen.encryptfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void startListsStorageFoldersFirstAndMakesCryptFolders() throws Exception {
        write(new File(STORAGE, "a.txt"), 10);
        new File(STORAGE, "Music").mkdirs();
        launch();
        // Folders come first, sorted, then files; Decrypted and Encrypted are created at start.
        assertEquals(Arrays.asList("Decrypted/", "Encrypted/", "Music/", "a.txt"), names());
        assertTrue(new File(STORAGE, "Encrypted").isDirectory() && new File(STORAGE, "Decrypted").isDirectory());
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.layoutButtons);
        // At the root the breadcrumb row has a single button.
        assertEquals(1, buttons.getChildCount());
        assertTrue(buttons.getChildAt(0) instanceof ImageButton);
    }

    @Test
    public void browseFoldersBreadcrumbAndBack() throws Exception {
        write(new File(STORAGE, "Music/Rock/song.mp3"), 10);
        launch();
        tap("Music/");
        assertEquals(Arrays.asList("Rock/"), names());
        tap("Rock/");
        assertEquals(Arrays.asList("song.mp3"), names());
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.layoutButtons);
        // There is one button per level: root, Music and Rock.
        assertEquals(3, buttons.getChildCount());
        // The second button returns to Music.
        buttons.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Rock/"), names());
        activity.onBackPressed();
        assertEquals(Arrays.asList("Decrypted/", "Encrypted/", "Music/"), names());
        activity.onBackPressed();
        // At the root the first back only warns; the second finishes the activity.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuFoldersAboutPrivacyExit() throws Exception {
        write(new File(STORAGE, "Encrypted/e.cryx"), 10);
        write(new File(STORAGE, "Decrypted/d.txt"), 10);
        launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Folder Encrypted", menu.findItem(R.id.action_encrypted).getTitle().toString());
        // Menu shortcuts open the Encrypted and Decrypted folders directly.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_encrypted));
        assertEquals(Arrays.asList("e.cryx"), names());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_decrypted));
        assertEquals(Arrays.asList("d.txt"), names());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_info));
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Version: 1.0 ."));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_privacy));
        TextView links = (TextView) shadowOf(dialog()).getView();
        // The privacy text holds two links.
        assertEquals(2, links.getUrls().length);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_exit));
        // Exit finishes the activity without the back confirmation.
        assertTrue(activity.isFinishing());
    }
}
