/*
 * Checks that choices made on the Options settings screen change the main file list: files are
 * created and the activity launched, then settings are opened from the toolbar, sort, order and
 * hidden-file preferences are changed, and the main activity's lifecycle is cycled so it shows the
 * list again.
 */
package com.ralvefen.encryptfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

public class OptionsTest extends AppTest {

    @Test
    @SuppressWarnings("deprecation")
    public void optionsScreenSetsSortOrderAndHiddenFiles() throws Exception {
        write(new File(STORAGE, "small.txt"), 10);
        write(new File(STORAGE, "big.txt"), 3000);
        // The lengths 10, 3000 and 100 make size-descending order (big, .hidden, small) differ
        // from name order.
        write(new File(STORAGE, ".hidden"), 100);
        launch();
        // By default the hidden file is left out and the folders come before the files.
        assertEquals(Arrays.asList("Decrypted/", "Encrypted/", "big.txt", "small.txt"), names());

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        // The Options screen is built from the intent the menu action started, as a real launch
        // would be.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Options options = Robolectric.buildActivity(Options.class, started).setup().get();
        ((ListPreference) options.findPreference("opt_sort")).setValue("size");
        ((ListPreference) options.findPreference("opt_order")).setValue("descending");
        ((CheckBoxPreference) options.findPreference("opt_showhiddenfiles")).setChecked(true);
        options.finish();
        // Restarting and resuming the main activity, then idling, lets it pick up the changed
        // preferences before the check.
        controller.pause().stop().restart().start().resume();
        idle();
        // The folders stay first even under size-descending order.
        assertEquals(Arrays.asList("Decrypted/", "Encrypted/", "big.txt", ".hidden", "small.txt"), names());
    }
}
