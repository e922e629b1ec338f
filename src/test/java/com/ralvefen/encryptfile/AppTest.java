/*
 * Shared Robolectric setup for the app tests. Each test starts with an emptied temporary folder
 * set as external storage, and AsyncTask work runs inline on the calling thread. Subclasses create
 * files, call launch to start MainActivity with storage permission granted, then drive the UI
 * through tap, pick, answer and press. Each of these idles the main looper, so dialogs, toasts and
 * list reloads are finished before the next assertion.
 */
package com.ralvefen.encryptfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//starts MainActivity over a fresh external storage folder; background tasks run at once
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Fixed path, so it is wiped at the start of each test rather than after it.
     */
    static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "encryptfile-storage");

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ListView list;

    @Before
    public void start() throws IOException {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Runs AsyncTask bodies at once; a test can override this again to hold tasks back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Grants the storage permission by calling the result callback directly, so the activity
        // goes on to load the folder list.
        activity.onRequestPermissionsResult(activity.REQUESTCODE_STORAGE_PERMISSION,
                new String[]{"read", "write"}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        list = (ListView) activity.findViewById(R.id.lstFolder);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File write(File file, int length) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Varying content makes substitution visible: byte 0 is 0, and byte 256 is 1792 + 1,
            // stored as 1, so it does not repeat byte 0.
            bytes[i] = (byte) (i * 7 + i / 256);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    static void delete(File file) {
        // listFiles is null for plain or missing files, so recursion stops there and delete
        // removes the leaf.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
        }
        return names;
    }

    View row(String name) {
        // A ListView creates child rows only during layout, so it is measured and laid out tall
        // enough for the rows to exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // Children exist only for visible rows, so the adapter index is shifted by the first
        // visible position. An unknown name gives index -1, and getChildAt then returns null.
        return list.getChildAt(names().indexOf(name) - list.getFirstVisiblePosition());
    }

    void tap(String name) {
        int position = names().indexOf(name);
        list.performItemClick(row(name), position, position);
        idle();
    }

    //long-click a row and pick an item of its context menu by its text
    void pick(String name, String item) {
        row(name).performLongClick();
        idle();
        // The long click's context menu is read from the latest alert dialog, whose adapter items
        // are MenuItems.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by the Words text for the key, so changing a string there changes
            // what this lookup finds.
            if (((MenuItem) items.getItem(i)).getTitle().equals(Words.get(item))) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the menu of " + name);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static SharedPreferences.Editor options() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    //types into the latest dialog's field and presses Ok
    static void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static void press(int button) {
        // Clicks the button of whichever dialog opened last, then idles so the work it starts
        // finishes.
        dialog().getButton(button).performClick();
        idle();
    }
}
