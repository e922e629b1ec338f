/*
 * Runs a file browser over external storage that can encrypt, decrypt, copy, move, rename, delete,
 * zip and unzip the entry picked from a long-press menu. Every folder view goes through
 * showListFiles, which lists, sorts and binds the entries, and through makeButtons, which rebuilds
 * the breadcrumb bar and the folders map that back navigation reads. Actions share state through
 * activity fields: status says which operation is pending, fileSelected and itemSelected hold the
 * long-pressed entry, and source, destination and clipboard hold the paths that the paste bar and
 * the two AsyncTask workers read. Long byte work runs in UpdateProgress (encrypt, decrypt, copy)
 * or ZipProgress (compress, extract), which poll cancelOperation so the progress dialog's cancel
 * button can stop them. Passwords and settings come from a SQLite database opened through DBApp
 * and from the default shared preferences.
 */
package com.ralvefen.encryptfile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class MainActivity extends AppCompatActivity {

    /**
     * Storage root path, captured once when the class loads. makeButtons compares path lengths
     * against it to hide breadcrumb parts above the storage root.
     */
    static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

    private LinearLayout linearLocation;
    private LinearLayout linearFavorites;
    private LinearLayout linearMessage;
    private LinearLayout linearPaste;
    private LinearLayout linearAds;
    private ListView lstFolder;
    private TextView txtMessage;
    private Button btnPaste;
    private Button btnCancel;
    private Button btnFavorites;
    /**
     * The entry most recently long-pressed, taken from data. The context menu, its actions and
     * several toasts read its keys "path", "name", "type", "extension", "size" and "modified".
     */
    private HashMap<String, Object> fileSelected;
    /**
     * Entries shown by the list, in display order, so a list position maps straight to an index
     * here.
     */
    private LinkedList<HashMap<String, Object>> data;
    /**
     * Comparators over entry maps. Name, size and modified multiply their result by order so one
     * setting flips them, while the type comparator ignores order.
     */
    Comparator<HashMap<String, Object>> comparatorType;
    Comparator<HashMap<String, Object>> comparatorName;
    Comparator<HashMap<String, Object>> comparatorSize;
    Comparator<HashMap<String, Object>> comparatorModified;

    private ListFileAdapter listFileAdapter;
    private ListFile listFile;
    /**
     * Maps breadcrumb button ids, numbered from 1 upward, to the path each button opens. onBack
     * removes the highest key to step up one level.
     */
    private HashMap<Integer, String> folders;
    private Button btnBack;
    private SharedPreferences preference;
    /**
     * Cached copies of preferences, kept so onResume can tell whether the options screen changed
     * anything and the listing must be rebuilt.
     */
    private boolean uptoroot;
    private String sortfiles;
    private String orderfiles;
    private int order;
    private boolean showhiddenfiles;
    /**
     * Values of status. NONE means no operation is pending; the others mark which paste, progress
     * or favorites mode is active.
     */
    static final int NONE = 0;
    static final int ENCRYPT = 1;
    static final int DECRYPT = 2;
    static final int CUT = 3;
    static final int COPY = 4;
    static final int FAVORITES = 5;
    static final int COMPRESS = 6;
    static final int DECOMPRESS = 7;
    static final int MOVE_ENCRYPTED = 8;
    /**
     * Multipliers applied to comparator results, so DESCENDING reverses the sign of each
     * comparison.
     */
    static final int ASCENDING = 1;
    static final int DESCENDING = -1;
    /**
     * Current mode. Paste handling, long-press blocking, breadcrumb enabling, back handling and
     * both workers branch on it, and the workers reset it to NONE when they finish.
     */
    private int status = NONE;
    /**
     * Position of the last long-pressed row, or -1 until one is chosen. Every context action
     * checks that it is non-negative.
     */
    private int itemSelected = -1;
    /**
     * Set by a progress dialog's cancel button or by a failure. The copy, crypt, zip and unzip
     * loops check it between chunks and stop.
     */
    private boolean cancelOperation = false;
    /**
     * Full path of the entry waiting to be pasted or extracted. Cancel and back return to its
     * parent folder.
     */
    private String clipboard = "";
    private String pathCurrent = "";
    /**
     * Row to scroll to on the next showListFiles call, which then resets it to 0.
     */
    private int index = 0;
    /**
     * Becomes true after the first back press at the top level, so a second press finishes the
     * activity. Moving up to a parent clears it.
     */
    private boolean exit = false;
    private String slash = File.separator;
    /**
     * Input and output paths for the next worker task. They are set just before UpdateProgress or
     * ZipProgress is started and are read inside it.
     */
    private String source;
    private String destination;
    /**
     * Scroll position saved when cut, copy or extract starts, and restored by the paste bar's
     * cancel button.
     */
    private int indexprevious = 0;
    private boolean policy = false;
    /**
     * Kept false here, which hides the root home button and the breadcrumb parts above the storage
     * root. It is also the fallback value for the up-to-root preference.
     */
    private boolean defaultRoot = false;
    /**
     * Fixed folders under the storage root. Encrypting from the decrypted folder sends output to
     * the encrypted folder, and decrypting inside the encrypted folder sends output to the
     * decrypted one.
     */
    private File folderEncrypted;
    private File folderDecrypted;
    final int REQUESTCODE_STORAGE_PERMISSION = 100;
    /**
     * True once storage access is known to be granted. Only then does an unreadable folder show
     * the error message.
     */
    private boolean storagePermitted = false;
    /**
     * passwordDB is the stored master password, read at start. passwordInput holds the
     * Crypt.getMD5 value of a password typed for manual encryption. The first 32 bytes of one of
     * them become the header of each encrypted file.
     */
    private String passwordDB = "";
    private String passwordInput = "";

    //sqlite
    private String DB_NAME = "encryptfile";
    /**
     * Name and schema version handed to DBApp whenever the favorites, config or options tables are
     * read.
     */
    private int DB_VERSION = 1;

    //ads
    private String adUnitId = "";
    /**
     * When true, the about dialog puts a "-" after the version instead of ".".
     */
    private boolean TEST = false;

    /**
     * Builds the screen. It reads the master password and preferences, wires the paste and cancel
     * buttons, defines the comparators, hooks the list's click and long-click handlers, asks for
     * storage permission and then lists the storage root. The paste handlers act on status, which
     * a context action set earlier, and clear it when they are done.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //definir contraseña
        passwordDB = getPassword();

        //linearLayout
        linearAds = findViewById(R.id.linearAds);
        linearAds.setVisibility(View.GONE);
        linearPaste = findViewById(R.id.linearPaste);
        linearPaste.setVisibility(View.GONE);
        linearLocation = findViewById(R.id.linearLocation);
        linearFavorites = findViewById(R.id.linearFavorites);
        linearMessage = findViewById(R.id.linearMessage);
        txtMessage = findViewById(R.id.txtMessage);
        linearMessage.setVisibility(View.GONE);

        //get default preference
        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Preference keys read here are read again by name in showListFiles, makeButtons and
        // onResume, so renaming a key means changing it in all of them.
        showhiddenfiles = preference.getBoolean("opt_showhiddenfiles", false);
        sortfiles = preference.getString("opt_sort", "name");
        orderfiles = preference.getString("opt_order", "ascending");
        uptoroot = preference.getBoolean("opt_uptoroot", defaultRoot);
        // Any value other than "descending", including a missing one, sorts ascending.
        if (orderfiles.equals("descending")) {
            order = DESCENDING;
        } else {
            order = ASCENDING;
        }

        folderEncrypted = new File(Environment.getExternalStorageDirectory(), "Encrypted");
        folderDecrypted = new File(Environment.getExternalStorageDirectory(), "Decrypted");

        btnPaste = findViewById(R.id.btnPaste);
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cut is a plain rename into the current folder that keeps the file name. For
                // example, clipboard /storage/emulated/0/a/x.txt pasted while viewing
                // /storage/emulated/0/b becomes /storage/emulated/0/b/x.txt.
                if (status == CUT) {
                    final File from = new File(clipboard);
                    final String rename = pathCurrent + "/" + clipboard.substring(clipboard.lastIndexOf("/") + 1);
                    final File to = new File(rename);
                    // An existing target needs confirmation; the rename onto it is only attempted
                    // after Ok.
                    if (to.exists()) {
                        AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);
                        build.setMessage(clipboard.substring(clipboard.lastIndexOf("/") + 1) + " " + Words.get("exits.youwantreplace"));
                        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                from.renameTo(to);
                                linearPaste.setVisibility(View.GONE);
                                status = NONE;
                                // Both the old and the new path are scanned, so the media index
                                // drops the old entry and picks up the new one.
                                scanMedia(new String[]{clipboard, rename});
                                showListFiles(pathCurrent);
                                // The message key is built from the entry type, giving "filemoved"
                                // or "directorymoved".
                                Toast.makeText(getApplicationContext(), Words.get(fileSelected.get("type").toString() + "moved") + ": " + to.getPath(), Toast.LENGTH_LONG).show();
                            }
                        });
                        build.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        build.show();
                    } else {
                        from.renameTo(to);
                        linearPaste.setVisibility(View.GONE);
                        status = NONE;
                        scanMedia(new String[]{clipboard, rename});
                        showListFiles(pathCurrent);
                        Toast.makeText(getApplicationContext(), Words.get(fileSelected.get("type").toString() + "moved") + ": " + to.getPath(), Toast.LENGTH_LONG).show();

                    }
                }

                // Copy runs through UpdateProgress with status COPY, which streams the bytes
                // unchanged. cleanPath removes the double slash that appears when pathCurrent
                // already ends in one.
                if (status == COPY) {
                    File to = new File(pathCurrent + "/" + clipboard.substring(clipboard.lastIndexOf("/") + 1));
                    if (to.exists()) {
                        AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);
                        build.setMessage(clipboard.substring(clipboard.lastIndexOf("/") + 1) + " " + Words.get("exits.youwantreplace"));
                        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                destination = cleanPath(pathCurrent + "/" + clipboard.substring(clipboard.lastIndexOf("/") + 1));
                                new UpdateProgress().execute();
                            }
                        });
                        build.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        build.show();

                    } else {
                        destination = cleanPath(pathCurrent + "/" + clipboard.substring(clipboard.lastIndexOf("/") + 1));
                        new UpdateProgress().execute();
                    }
                }

                // Extraction goes into whichever folder is being viewed when the paste button is
                // pressed.
                if (status == DECOMPRESS) {
                    destination = pathCurrent;
                    new ZipProgress().execute();
                }

            }
        });

        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setText(Words.get("cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the paste returns to the source entry's folder and restores the
                // scroll row saved when the operation began.
                status = NONE;
                index = indexprevious;
                linearPaste.setVisibility(View.GONE);
                showListFiles((new File(clipboard)).getParent());
            }
        });

        // Compares names case-insensitively, so "apple" sorts before "Banana".
        comparatorName = new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
                String val1 = (String) map1.get("name");
                String val2 = (String) map2.get("name");
                return val1.toLowerCase().compareTo(val2.toLowerCase()) * order;
            }
        };

        // Sizes and dates are compared as the Long values stored under "size" and "modified".
        comparatorSize = new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
                Long val1 = (Long) map1.get("size");
                Long val2 = (Long) map2.get("size");
                return val1.compareTo(val2) * order;
            }
        };

        comparatorModified = new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
                Long val1 = (Long) map1.get("modified");
                Long val2 = (Long) map2.get("modified");
                return val1.compareTo(val2) * order;
            }
        };

        // Orders only by the type string, so every "directory" entry comes before every "file"
        // entry whatever the order setting.
        comparatorType = new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
                String val1 = map1.get("type").toString();
                String val2 = map2.get("type").toString();
                return val1.compareTo(val2);
            }
        };

        lstFolder = findViewById(R.id.lstFolder);
        lstFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Tapping a folder navigates into it. Any other entry is opened by an outside
                // viewer chosen from its MIME type.
                HashMap<String, Object> selectedFile = data.get(position);
                if (selectedFile.get("type").equals("directory")) {
                    showListFiles(selectedFile.get("path").toString());
                } else {
                    try {
                        Intent filetype = new Intent(Intent.ACTION_VIEW);
                        File file = new File(selectedFile.get("path").toString());
                        String type = getMimeType(file);
                        // The read grant lets the receiving app read the content URI built by
                        // getUri.
                        filetype.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        filetype.setDataAndType(getUri(file), type);
                        startActivity(filetype);
                    } catch (Exception ex) {
                        Log.d(getClass().getSimpleName(), "--- error open file:" + ex.getMessage());
                    }
                }
            }
        });
        lstFolder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Returning true consumes the long press, so no context menu appears while a paste
                // or extract target is being chosen.
                if (status == CUT || status == COPY || status == DECOMPRESS) {
                    return true;
                } else {
                    // Returning false lets the registered context menu open. fileSelected must be
                    // set first, because onCreateContextMenu reads it.
                    itemSelected = position;
                    fileSelected = data.get(position);
                    return false;
                }
            }
        });

        registerForContextMenu(lstFolder);

        // On newer platforms the listing below may run before permission is granted;
        // onRequestPermissionsResult lists the root again once it is.
        permissionStorage();

        ads();

        String path = Environment.getExternalStorageDirectory().getPath();

        showListFiles(path);
    }

    /**
     * Below VERSION_CODES.M, storage access is granted at install, so the app folders are made at
     * once. From M onward, access is asked for at runtime and the folders are made in
     * onRequestPermissionsResult after a grant.
     */
    public void permissionStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermitted(this);
        } else {
            storagePermitted = true;
            initFolders();
        }
    }

    public void initFolders() {
        checkFolderDecrypted();
        checkFolderEncrypted();
    }

    /**
     * Returns true if the encrypted folder exists or could be created; any exception, such as a
     * denied write, counts as false. Encrypt and the Encrypted menu item call it before using the
     * folder.
     */
    public boolean checkFolderEncrypted() {
        boolean result = false;
        try {
            if (folderEncrypted.exists() || folderEncrypted.mkdirs()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The same check for the decrypted folder, used before decrypting into it and before opening
     * it from the menu.
     */
    public boolean checkFolderDecrypted() {
        boolean result = false;
        try {
            if (folderDecrypted.exists() || folderDecrypted.mkdirs()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Lists a folder. It builds a ListFile for the path, repairs the encrypted folder if that is
     * the one shown, records pathCurrent, rebuilds the breadcrumbs, loads entries with hidden
     * files per preference, sorts them and binds a new adapter.
     */
    public void showListFiles(String path) {

        linearLocation.setVisibility(View.VISIBLE);
        linearFavorites.setVisibility(View.GONE);
        linearMessage.setVisibility(View.GONE);

        listFile = new ListFile(path);
        // Opening the encrypted folder first moves out anything not ending in cryx, so the listing
        // below no longer includes it.
        if (path.equals(folderEncrypted.getPath())) {
            fixCryptFolder(path, "encrypted");
        }
        pathCurrent = path;
        makeButtons(path);
        data = listFile.getFiles(true, preference.getBoolean("opt_showhiddenfiles", false));
        if (data != null) {
            // Sorting takes two passes: first by the chosen key, then by type. Collections.sort is
            // stable, so the second pass groups folders before files while keeping the first
            // pass's order inside each group. For example, files of 5, 1 and 3 bytes sorted by
            // size ascending stay 1, 3, 5 after the type pass.
            if (preference.getString("opt_sort", "name").equals("name")) {
                Collections.sort(data, comparatorName);
            }
            if (preference.getString("opt_sort", "name").equals("size")) {
                Collections.sort(data, comparatorSize);
            }
            if (preference.getString("opt_sort", "name").equals("lastmodified")) {
                Collections.sort(data, comparatorModified);
            }
            Collections.sort(data, comparatorType);
        } else {
            if (storagePermitted) {
                txtMessage.setText("Error: No access");
                linearMessage.setVisibility(View.VISIBLE);
            }
            data = ListFile.getFile(Environment.getExternalStorageDirectory().getPath());
        }
        listFileAdapter = new ListFileAdapter(this, data);
        lstFolder.setAdapter(listFileAdapter);
        // Scrolls to the saved row once, then clears it so later listings start at the top.
        lstFolder.setSelectionFromTop(index, 0);
        index = 0;
    }

    /**
     * Moves every regular file lacking the cryx extension out of the encrypted folder into the
     * decrypted folder, renaming it when a file of that name is already there. Folders are left in
     * place, and only the "encrypted" type does anything.
     */
    public void fixCryptFolder(String path, String type) {
        LinkedList<HashMap<String, Object>> data1 = listFile.getFiles(true, preference.getBoolean("opt_showhiddenfiles", false));
        if (type.equals("encrypted")) {
            boolean fixfolder = false;
            for (int i = 0; i < data1.size(); i++) {
                if (data1.get(i).get("type").equals("file")) {
                    if (!data1.get(i).get("extension").equals("cryx")) {
                        File source = new File(data1.get(i).get("path").toString());

                        File destination = new File(folderDecrypted.getPath() + slash + data1.get(i).get("name").toString());
                        if (destination.exists()) {
                            // Numbers are tried from 1 upward and placed before the extension. For
                            // photo.jpg the candidates are photo(1).jpg, photo(2).jpg and so on;
                            // for notes with no extension they are notes(1), notes(2).
                            int copy = 1;
                            while (destination.exists()) {
                                destination = new File(folderDecrypted.getPath() + slash + (data1.get(i).get("extension").toString().isEmpty() ? data1.get(i).get("name").toString() + "(" + copy + ")" : data1.get(i).get("name").toString().substring(0, data1.get(i).get("name").toString().lastIndexOf(".")) + "(" + copy + ")." + data1.get(i).get("extension").toString()));
                                copy++;
                            }
                        }
                        source.renameTo(destination);
                        fixfolder = true;
                    }
                }
            }
            // One toast covers all the moved files.
            if (fixfolder) {
                Toast.makeText(getApplicationContext(), Words.get("filesmoveddecrypted"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds the breadcrumb bar for path and the folders map behind it. The path is cut at each
     * slash and every prefix gets a button. With a storage root of /storage/emulated/0 and path
     * /storage/emulated/0/Music, the loop builds /storage/, /storage/emulated/,
     * /storage/emulated/0/ and /storage/emulated/0/Music. The first two are skipped while
     * defaultRoot is false, the third is the root and gets the sdcard image, and Music gets a text
     * button.
     */
    public void makeButtons(String path) {
        Log.d(getClass().getSimpleName(), "*******************MK***path-inicial:" + path);
        folders = new HashMap<Integer, String>();
        final HorizontalScrollView scrollView = findViewById(R.id.scrollView);
        final LinearLayout linearLayout = findViewById(R.id.layoutButtons);
        linearLayout.removeAllViews();

        // Posting the scroll lets it run after the new buttons are laid out, so the bar ends up
        // showing the deepest folder.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        String newpath, subpart;

        newpath = path.substring(0, path.indexOf("/") + 1);
        subpart = path.substring(path.indexOf("/") + 1);

        int btn = 0;
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // 48 dp converted to pixels with rounding; at density 2.0 this gives 96.
        int px = (int) (48 * density + 0.5f);
        ImageButton btiFolder = findViewById(R.id.btnHome);
        btiFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListFiles("/");
            }
        });
        // The root button stays disabled during cut, copy or extract, and when going above the
        // storage root is turned off. When enabled, it takes id 1 with the "/" prefix.
        if (status == COPY || status == CUT || status == DECOMPRESS || !preference.getBoolean("opt_uptoroot", defaultRoot)) {
            btiFolder.setEnabled(false);
        } else {
            btiFolder.setEnabled(true);
            btn++;
            folders.put(btn, newpath);
        }
        if (!defaultRoot) {
            btiFolder.setVisibility(View.GONE);
        }
        while (!subpart.equals("")) {
            if (subpart.contains("/")) {
                newpath += subpart.substring(0, subpart.indexOf("/") + 1);
            } else {
                newpath += subpart;
            }
            // The storage root is matched both with and without a trailing slash, since the
            // prefixes built here end in one.
            if (newpath.equals(Environment.getExternalStorageDirectory().getPath() + "/") || newpath.equals(Environment.getExternalStorageDirectory().getPath())) {
                ImageButton btnFolder = new ImageButton(this);
                btnFolder.setImageResource(R.drawable.sdcard);
                btnFolder.setLayoutParams(new LinearLayout.LayoutParams(px, px));
                btn++;
                btnFolder.setId(btn);
                folders.put(btn, newpath);
                btnFolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showListFiles(folders.get(btnFolder.getId()));
                    }
                });
                linearLayout.addView(btnFolder);
            } else {
                // Prefixes no longer than SDCARD are at or above the storage root, and they get no
                // button while defaultRoot is false.
                if (defaultRoot || (!defaultRoot && newpath.length() > SDCARD.length())) {
                    Button btnFolder = new Button(this);
                    if (subpart.contains("/")) {
                        btnFolder.setText(subpart.substring(0, subpart.indexOf("/")));
                    } else {
                        btnFolder.setText(subpart);
                    }
                    btn++;
                    btnFolder.setId(btn);
                    folders.put(btn, newpath);
                    // Ancestors shorter than the storage root are disabled in the same cases that
                    // disable the root button.
                    if ((status == COPY || status == CUT || status == DECOMPRESS || !preference.getBoolean("opt_uptoroot", defaultRoot)) && newpath.length() < Environment.getExternalStorageDirectory().getPath().length()) {
                        btnFolder.setEnabled(false);
                    } else {
                        btnFolder.setEnabled(true);
                    }
                    // The listener looks up its path by the button's id through folders, so ids
                    // and map keys must stay in step.
                    btnFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showListFiles(folders.get(btnFolder.getId()));
                        }
                    });
                    linearLayout.addView(btnFolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, px));
                }
            }
            // Drops the consumed segment. When no slash remains, the last segment was just used
            // and the loop ends.
            if (subpart.contains("/")) {
                subpart = subpart.substring(subpart.indexOf("/") + 1);
            } else {
                subpart = "";
            }
        }
    }

    /**
     * Swaps the list to the favorite folders read from the database and sets status to FAVORITES,
     * so the next back press returns to pathCurrent. The breadcrumbs are hidden, and the current
     * scroll row is saved in index for that return.
     */
    public void showFavorites() {

        data = getFavorites();
        index = lstFolder.getFirstVisiblePosition();
        status = FAVORITES;
        linearMessage.setVisibility(View.GONE);
        linearLocation.setVisibility(View.GONE);
        linearFavorites.setVisibility(View.VISIBLE);
        TextView txtFavorites = findViewById(R.id.txtFavorites);
        txtFavorites.setText(Words.get("favorites"));
        listFileAdapter = new ListFileAdapter(getApplicationContext(), data);
        lstFolder.setAdapter(listFileAdapter);
    }

    /**
     * Asks for a folder name and creates it under pathCurrent, listing the folder again on
     * success. An empty or blank name shows a message and opens the dialog again; an existing name
     * does nothing.
     */
    public void createFolder() {
        AlertDialog.Builder creatfolder = new AlertDialog.Builder(this);
        creatfolder.setTitle(Words.get("createanewfolder"));
        creatfolder.setMessage(Words.get("entername") + ":");
        final EditText input = new EditText(this);
        input.setPadding(20, input.getPaddingTop(), 20, input.getPaddingBottom());
        creatfolder.setView(input);
        input.setText("");
        creatfolder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String folder = input.getText().toString().trim();
                if (!folder.equals("")) {
                    File newfolder = new File(pathCurrent, folder);
                    if (!newfolder.exists()) {
                        if (newfolder.mkdirs()) {
                            showListFiles(pathCurrent);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), Words.get("enterafoldername"), Toast.LENGTH_LONG).show();
                    createFolder();
                }
            }
        });
        creatfolder.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        creatfolder.show();
    }

    /**
     * Builds the long-press menu for fileSelected. The item ids chosen here are the ones
     * onContextItemSelected branches on: 11 decrypt and 13 move-to-encrypted only for cryx files,
     * 12 encrypt for other files, 2 copy and 7 send only for files, 9 extract for zip entries and
     * 10 compress for everything else. 1 cut, 3 delete, 4 rename and 6 details appear for all
     * entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(fileSelected.get("name").toString());
        if (fileSelected.get("type").equals("file")) {
            if (fileSelected.get("extension").equals("cryx")) {
                menu.add(0, 11, 0, Words.get("decrypt"));
            } else {
                menu.add(0, 12, 0, Words.get("encrypt"));
            }
        }
        // Move is left out when the viewer is already in the encrypted folder.
        if (fileSelected.get("type").equals("file") && fileSelected.get("extension").equals("cryx") && !pathCurrent.equals(folderEncrypted.getPath())) {
            menu.add(0, 13, 0, Words.get("moveencrypted"));
        }
        menu.add(0, 1, 0, Words.get("cut"));
        if (fileSelected.get("type").equals("file")) {
            menu.add(0, 2, 0, Words.get("copy"));
        }
        menu.add(0, 3, 0, Words.get("delete"));
        menu.add(0, 4, 0, Words.get("rename"));
        menu.add(0, 6, 0, Words.get("details"));
        if (fileSelected.get("extension").equals("zip")) {
            menu.add(0, 9, 0, Words.get("extract"));
        } else {
            menu.add(0, 10, 0, Words.get("compress"));
        }
        if (fileSelected.get("type").equals("file")) {
            menu.add(0, 7, 0, Words.get("send"));
        }

    }

    /**
     * Runs the action picked from the context menu on fileSelected. Each branch checks the item id
     * and a valid itemSelected; some act at once, while others open dialogs or set status and
     * source or destination for a worker task. Returns false only when decrypt cannot create the
     * decrypted folder.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        //cut
        if (itemSelected >= 0 && item.getItemId() == 1) {
            // Cut stores the path and opens the paste bar at the storage root; the move itself
            // happens when the paste button is pressed.
            status = CUT;
            indexprevious = lstFolder.getFirstVisiblePosition();
            clipboard = fileSelected.get("path").toString();
            btnPaste.setText(Words.get("paste"));
            linearPaste.setVisibility(View.VISIBLE);
            showListFiles(Environment.getExternalStorageDirectory().getPath());
        }

        //copy
        if (itemSelected >= 0 && item.getItemId() == 2) {
            status = COPY;
            indexprevious = lstFolder.getFirstVisiblePosition();
            clipboard = fileSelected.get("path").toString();
            // Copy also fills source, which UpdateProgress reads as its input.
            source = clipboard;
            btnPaste.setText(Words.get("paste"));
            linearPaste.setVisibility(View.VISIBLE);
            showListFiles(Environment.getExternalStorageDirectory().getPath());
        }

        //delete
        if (itemSelected >= 0 && item.getItemId() == 3) {
            // Delete asks first, then removes the entry recursively, reports success or failure by
            // type, scans the old path and lists its parent again.
            index = lstFolder.getFirstVisiblePosition();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Words.get("areyousuredelete") + " " + fileSelected.get("name").toString() + "?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    index = lstFolder.getFirstVisiblePosition();
                    File todelete = new File(fileSelected.get("path").toString());
                    String path = todelete.getParent();
                    if (delete(todelete)) {
                        Toast.makeText(getApplicationContext(), Words.get(fileSelected.get("type").toString() + "wasdeleted"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), Words.get(fileSelected.get("type").toString() + "couldnotdeleted"), Toast.LENGTH_SHORT).show();
                    }
                    scanMedia(fileSelected.get("path").toString());
                    showListFiles(path);
                }
            });
            builder.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        //rename
        if (itemSelected >= 0 && item.getItemId() == 4) {
            // The field starts with the current name. The new name is joined to the old parent, so
            // the entry is renamed in place.
            AlertDialog.Builder renamefile = new AlertDialog.Builder(this);
            renamefile.setTitle(Words.get("renamefile"));
            renamefile.setMessage(Words.get("enternewname") + ":");
            final EditText input = new EditText(this);
            renamefile.setView(input);
            File currentFile = new File(fileSelected.get("name").toString());
            input.setText(currentFile.getName());
            renamefile.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    index = lstFolder.getFirstVisiblePosition();
                    String rename = input.getText().toString().trim();
                    File currentfile = new File(fileSelected.get("path").toString());
                    String destination = currentfile.getParent() + "/" + rename;
                    currentfile.renameTo(new File(destination));
                    scanMedia(new String[]{fileSelected.get("path").toString(), destination});
                    showListFiles(currentfile.getParent());
                }
            });
            renamefile.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            renamefile.show();
        }

        //details
        if (itemSelected >= 0 && item.getItemId() == 6) {
            // Details show a count of direct children for a readable folder, or the size for a
            // file. Then come the parent path, a flag string such as "RW-" or "R--", and the
            // modified date in the device's date format.
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
            AlertDialog.Builder details = new AlertDialog.Builder(this);
            details.setTitle(fileSelected.get("name").toString());
            String message = "";
            File dir = new File(fileSelected.get("path").toString());
            if (fileSelected.get("type").equals("directory")) {
                if (dir.canRead()) {
                    File[] cont = dir.listFiles();
                    int files = 0;
                    int folders = 0;
                    for (int i = 0; i < cont.length; i++) {
                        if (cont[i].isDirectory()) {
                            folders++;
                        } else {
                            files++;
                        }
                    }
                    message += "- " + Words.get("content") + ": " + files + " " + (files == 1 ? Words.get("file") : Words.get("files")) + " , " + folders + " " +
                            (folders == 1 ? Words.get("folder") : Words.get("folders")) + "\n";
                } else {
                    message += "- " + Words.get("content") + ": 0 " + Words.get("files") + " , 0 " + Words.get("folders") + "\n";
                }
            } else {
                message += "- " + Words.get("size") + ": " + ListFile.convertBytes((Long) fileSelected.get("size")) + "\n";
            }
            message += "- " + Words.get("path") + ": " + dir.getParent() + "\n";
            message += "- " + Words.get("permissions") + ": " + (dir.canRead() ? "R" : "-") + (dir.canWrite() ? "W" : "-") + "-" + "\n";
            message += "- " + Words.get("modified") + ": " + dateFormat.format((fileSelected.get("modified"))) + "\n";
            final TextView tv = new TextView(getApplicationContext());
            tv.setText(message);
            tv.setTextSize(16);
            details.setView(tv);
            details.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            details.show();
        }

        //send
        if (itemSelected >= 0 && item.getItemId() == 7) {
            // Shares the file through a chooser, using a content URI on newer platforms. Any
            // exception here is ignored.
            try {
                Intent sendfile = new Intent();
                sendfile.setAction(Intent.ACTION_SEND);
                File extra = new File(fileSelected.get("path").toString());
                sendfile.putExtra(Intent.EXTRA_STREAM, getUri(extra));
                sendfile.setType(getMimeType(extra));
                startActivity(Intent.createChooser(sendfile, Words.get("send")));
            } catch (Exception e) {
            }
        }

        //decompress
        if (itemSelected >= 0 && item.getItemId() == 9) {

            // Extraction waits for a target folder: the paste bar shows an extract button, and its
            // handler sets destination to pathCurrent.
            status = DECOMPRESS;
            indexprevious = lstFolder.getFirstVisiblePosition();
            clipboard = fileSelected.get("path").toString();
            source = clipboard;
            btnPaste.setText(Words.get("extract"));
            linearPaste.setVisibility(View.VISIBLE);
            showListFiles(pathCurrent);
        }

        //compress
        if (itemSelected >= 0 && item.getItemId() == 10) {
            // Compression needs no target, because the archive is written next to the entry:
            // /storage/emulated/0/Docs becomes /storage/emulated/0/Docs.zip.
            status = COMPRESS;
            source = fileSelected.get("path").toString();
            destination = source + ".zip";
            new ZipProgress().execute();
        }

        //decrypt
        if (itemSelected >= 0 && item.getItemId() == 11) {
            // Decrypt drops the last extension. Inside the encrypted folder, report.pdf.cryx is
            // written to the decrypted folder as report.pdf; elsewhere the output is written
            // beside the source.
            source = fileSelected.get("path").toString();
            if (new File(source).getParent().equals(folderEncrypted.getPath())) {
                if (checkFolderDecrypted()) {
                    destination = new File(folderDecrypted.getPath() + this.slash + fileSelected.get("name").toString().substring(0, fileSelected.get("name").toString().lastIndexOf("."))).getPath();
                } else {
                    return false;
                }
            } else {
                destination = new File(fileSelected.get("path").toString().substring(0, fileSelected.get("path").toString().lastIndexOf("."))).getPath();
            }
            if (new File(destination).exists()) {
                AlertDialog.Builder replace = new AlertDialog.Builder(this);
                replace.setMessage(fileSelected.get("name").toString().substring(0, fileSelected.get("name").toString().lastIndexOf(".")) + " " + Words.get("exits.youwantreplace"));
                replace.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Reads the header to check the file: 32 bytes of stored password,
                            // then a 1024-byte block that Crypt.isPattern must accept. In manual
                            // mode the user is always asked. Otherwise checkPassword goes ahead at
                            // once when the header matches the master password, and asks when it
                            // does not.
                            File encrypted = new File(fileSelected.get("path").toString());
                            FileInputStream in = new FileInputStream(encrypted);
                            byte[] compare = new byte[1024];
                            byte[] passsrc = new byte[32];
                            Crypt crypt = new Crypt();
                            in.read(passsrc, 0, 32);
                            in.read(compare, 0, 1024);
                            in.close();
                            if (!crypt.isPattern(compare)) {
                                Toast.makeText(getApplicationContext(), Words.get("filecorrupt"), Toast.LENGTH_LONG).show();
                            } else if (preference.getString("opt_decryption", "").equals("manual")) {
                                checkPassword(new String(passsrc), "");
                            } else {
                                if (!passwordDB.equals(new String(passsrc))) {
                                    Toast.makeText(getApplicationContext(), fileSelected.get("name").toString() + " " + Words.get("notencryptedmasterpassword"), Toast.LENGTH_LONG).show();
                                }
                                checkPassword(new String(passsrc), passwordDB);
                            }
                        } catch (java.io.IOException e) { }
                    }
                });
                replace.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                replace.show();
            } else {
                try {
                    File encrypted = new File(fileSelected.get("path").toString());
                    FileInputStream in = new FileInputStream(encrypted);
                    byte[] compare = new byte[1024];
                    byte[] passsrc = new byte[32];
                    Crypt crypt = new Crypt();
                    in.read(passsrc, 0, 32);
                    in.read(compare, 0, 1024);
                    in.close();
                    if (!crypt.isPattern(compare)) {
                        Toast.makeText(getApplicationContext(), "The file is corrupted", Toast.LENGTH_LONG).show();
                    } else if (preference.getString("opt_decryption", "").equals("manual")) {
                        checkPassword(new String(passsrc), "");
                    } else {
                        if (!passwordDB.equals(new String(passsrc))) {
                            Toast.makeText(getApplicationContext(), fileSelected.get("name").toString() + " " + Words.get("notencryptedmasterpassword"), Toast.LENGTH_LONG).show();
                        }
                        checkPassword(new String(passsrc), passwordDB);
                    }
                } catch (java.io.IOException e) { }
            }
        }

        //encrypt
        if (itemSelected >= 0 && item.getItemId() == 12) {
            // Encrypt appends .cryx. Output goes to the encrypted folder when the source sits in
            // the decrypted folder or the move-encrypted option is on. If that folder cannot be
            // created, the output lands beside the source.
            source = fileSelected.get("path").toString();
            if (new File(source).getParent().equals(folderDecrypted.getPath()) || preference.getBoolean("opt_moveencrypted", false)) {
                if (checkFolderEncrypted()) {
                    destination = new File(folderEncrypted.getPath() + this.slash + fileSelected.get("name").toString() + ".cryx").getPath();
                } else {
                    destination = new File(fileSelected.get("path").toString() + ".cryx").getPath();
                }
            } else {
                destination = new File(fileSelected.get("path").toString() + ".cryx").getPath();
            }
            if (new File(destination).exists()) {
                AlertDialog.Builder replace = new AlertDialog.Builder(this);
                replace.setMessage(fileSelected.get("name").toString() + ".cryx " + Words.get("exits.youwantreplace"));
                replace.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Manual encryption needs a typed password. Its Crypt.getMD5 value goes
                        // into passwordInput, which UpdateProgress writes to the header instead of
                        // the master password.
                        if(preference.getString("opt_encryption", "").equals("manual")) {
                            AlertDialog.Builder encryptfile = new AlertDialog.Builder(MainActivity.this);
                            encryptfile.setTitle(Words.get("encryptfile"));
                            encryptfile.setMessage(Words.get("enterpasswordencrypt") + " " + fileSelected.get("name").toString() + ":");
                            final EditText input = new EditText(MainActivity.this);
                            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            encryptfile.setView(input);
                            encryptfile.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The length must exceed 5, so at least 6 characters: "abc12"
                                    // is refused and the dialog closes.
                                    if (input.getText().toString().length() > 5) {
                                        passwordInput = Crypt.getMD5(input.getText().toString());
                                        status = ENCRYPT;
                                        index = lstFolder.getFirstVisiblePosition();
                                        new UpdateProgress().execute();
                                    } else {
                                        Toast.makeText(getApplicationContext(), Words.get("minimumpassword6characters"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            encryptfile.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            encryptfile.show();
                        } else {
                            status = ENCRYPT;
                            index = lstFolder.getFirstVisiblePosition();
                            new UpdateProgress().execute();
                        }
                    }
                });
                replace.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                replace.show();
            } else {
                if(preference.getString("opt_encryption", "").equals("manual")) {
                    AlertDialog.Builder encryptfile = new AlertDialog.Builder(this);
                    encryptfile.setTitle(Words.get("encryptfile"));
                    encryptfile.setMessage(Words.get("enterpasswordencrypt") + " " + fileSelected.get("name").toString() + ":");
                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    encryptfile.setView(input);
                    encryptfile.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (input.getText().toString().length() > 5) {
                                passwordInput = Crypt.getMD5(input.getText().toString());
                                status = ENCRYPT;
                                index = lstFolder.getFirstVisiblePosition();
                                new UpdateProgress().execute();
                            } else {
                                Toast.makeText(getApplicationContext(), Words.get("minimumpassword6characters"), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    encryptfile.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    encryptfile.show();
                } else {
                    status = ENCRYPT;
                    index = lstFolder.getFirstVisiblePosition();
                    new UpdateProgress().execute();
                }
            }
        }

        //move to encrypted
        if (itemSelected >= 0 && item.getItemId() == 13) {
            // Moving to the encrypted folder is a rename that keeps the file name; status holds
            // MOVE_ENCRYPTED only for the duration of this branch.
            status = MOVE_ENCRYPTED;
            index = lstFolder.getFirstVisiblePosition();
            File from = new File(fileSelected.get("path").toString());
            if (!folderEncrypted.exists()) {
                folderEncrypted.mkdirs();
            }
            File to = new File(folderEncrypted.getPath() + "/" + from.getPath().substring(from.getPath().lastIndexOf("/") + 1));
            from.renameTo(to);
            status = NONE;
            showListFiles(from.getParent());
            Toast.makeText(getApplicationContext(), Words.get("filemoved") + ": " + to.getPath(), Toast.LENGTH_LONG).show();
        }

        return true;
    }

    public Uri getUri(File file) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return FileProvider.getUriForFile(this, "com.ralvefen.encryptfile.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Back is routed through onBack so the same rules apply everywhere.
     */
    public void onBackPressed() {
        onBack();
    }

    /**
     * Decides what back does. From favorites it returns to the last folder. At the storage root it
     * cancels a pending paste, steps up when going above the root is allowed, or asks for a second
     * press to exit. Elsewhere it steps up through the breadcrumb map; with only one level left,
     * it cancels a paste or asks for a second press to exit.
     */
    public void onBack() {
        if (status == FAVORITES) {
            showListFiles(pathCurrent);
        } else {
            if (pathCurrent.equals(Environment.getExternalStorageDirectory().getPath()) || pathCurrent.equals(Environment.getExternalStorageDirectory().getPath() + "/")) {
                if (status == COPY || status == CUT || status == DECOMPRESS) {
                    linearPaste.setVisibility(View.GONE);
                    status = NONE;
                    showListFiles((new File(clipboard)).getParent());
                } else if (!preference.getBoolean("opt_uptoroot", defaultRoot)) {
                    if (exit == false) {
                        Toast.makeText(getApplicationContext(), Words.get("pressagainexit"), Toast.LENGTH_SHORT).show();
                        exit = true;
                    } else {
                        finish();
                    }
                } else {
                    // Keys run from 1 to n, so removing key n and opening key n-1 shows the
                    // parent. With keys 1 to 3 mapping the root, Music and Rock, back from Rock
                    // opens Music.
                    if (folders.size() > 1) {
                        exit = false;
                        folders.remove(folders.size());
                        showListFiles(folders.get(folders.size()));
                    } else {
                        if (status == COPY || status == CUT || status == DECOMPRESS) {
                            linearPaste.setVisibility(View.GONE);
                            status = NONE;
                            showListFiles((new File(clipboard)).getParent());
                        } else {
                            if (exit == false) {
                                Toast.makeText(getApplicationContext(), Words.get("pressagainexit"), Toast.LENGTH_SHORT).show();
                                exit = true;
                            } else {
                                finish();
                            }
                        }
                    }
                }
            } else {
                if (folders.size() > 1) {
                    exit = false;
                    folders.remove(folders.size());
                    showListFiles(folders.get(folders.size()));
                } else {
                    if (status == COPY || status == CUT || status == DECOMPRESS) {
                        linearPaste.setVisibility(View.GONE);
                        status = NONE;
                        showListFiles((new File(clipboard)).getParent());
                    } else {
                        if (exit == false) {
                            Toast.makeText(getApplicationContext(), Words.get("pressagainexit"), Toast.LENGTH_SHORT).show();
                            exit = true;
                        } else {
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the options menu and sets its titles from Words.get. The folder names are fixed
     * text placed after the looked-up "folder" word.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_encrypted).setTitle(Words.get("folder") + " " + "Encrypted");
        menu.findItem(R.id.action_decrypted).setTitle(Words.get("folder") + " " + "Decrypted");
        menu.findItem(R.id.action_settings).setTitle(Words.get("options"));
        menu.findItem(R.id.action_info).setTitle(Words.get("about"));
        menu.findItem(R.id.action_privacy).setTitle(Words.get("privacy"));
        menu.findItem(R.id.action_exit).setTitle(Words.get("exit"));
        return true;
    }

    /**
     * Handles the options menu. It opens the app folders after making sure they exist, shows the
     * version and policy dialogs, exits, or starts the Options screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_decrypted:
                if (checkFolderDecrypted()) {
                    showListFiles(folderDecrypted.getPath());
                }
                return true;

            case R.id.action_encrypted:
                if (checkFolderEncrypted()) {
                    showListFiles(folderEncrypted.getPath());
                }
                return true;

            case R.id.action_info:
                String TestMessage = "";
                if (TEST) {
                    TestMessage = "-";
                } else {
                    TestMessage = ".";
                }
                AlertDialog.Builder infoapp = new AlertDialog.Builder(this);
                // Shown if the package info lookup fails.
                String version = "1.0";
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = packageInfo.versionName;
                } catch (Exception e) {
                }
                infoapp.setMessage(
                        "\nEncrypt File \n\n" + "Version: " + version + " " + TestMessage + "\n\n").setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog info = infoapp.create();
                info.show();

                return true;

            case R.id.action_exit:
                finish();
                return true;

            case R.id.action_privacy:
                AlertDialog.Builder sourcepolicy = new AlertDialog.Builder(this);
                sourcepolicy.setTitle("Privacy Policy");
                TextView borderLess = new TextView(this);
                borderLess.setPadding(40, 80, 40, 40);
                borderLess.setText(Html.fromHtml("<p>In order to use the app, " +
                        "you must agree the <a href='https://legal-docs.example/docs/terms-conditions.html'>Terms and Conditions</a>, " +
                        "and the <a href='https://legal-docs.example/docs/privacy-policy-ef.html'>Privacy Policy</a>.</p>"));
                borderLess.setMovementMethod(LinkMovementMethod.getInstance());
                sourcepolicy.setView(borderLess);
                sourcepolicy.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepting here only sets the in-memory flag; nothing is written to the
                        // database.
                        policy = true;
                        dialog.cancel();
                    }
                });
                sourcepolicy.setCancelable(false);
                sourcepolicy.show();

                return true;

            case R.id.action_settings:
                Intent options = new Intent(this, Options.class);
                startActivity(options);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On return from the options screen, updates the cached preferences and lists the current
     * folder again when any of them changed. If going above the storage root was just turned off,
     * the view jumps back to the storage root so it is not left above it.
     */
    @Override
    protected void onResume() {
        if(showhiddenfiles != preference.getBoolean("opt_showhiddenfiles", false) ||
                sortfiles != preference.getString("opt_sort", "") ||
                orderfiles != preference.getString("opt_order", "ascending") ||
                uptoroot != preference.getBoolean("opt_uptoroot", defaultRoot)) {

            showhiddenfiles = preference.getBoolean("opt_showhiddenfiles", false);
            sortfiles = preference.getString("opt_sort", "");
            orderfiles = preference.getString("opt_order", "ascending");
            if (orderfiles.equals("descending")) {
                order = DESCENDING;
            } else {
                order = ASCENDING;
            }
            if(uptoroot != preference.getBoolean("opt_uptoroot", defaultRoot) &&
                    !preference.getBoolean("opt_uptoroot", defaultRoot)) {
                exit = false;
                pathCurrent = Environment.getExternalStorageDirectory().getPath();
            }
            uptoroot = preference.getBoolean("opt_uptoroot", defaultRoot);
            showListFiles(pathCurrent);
        }
        super.onResume();
    }

    /**
     * Deletes depth first: children go before their folder, since a folder must be empty to be
     * removed. The result reflects only the top-level delete; failures inside are swallowed and
     * logged.
     */
    boolean delete(File file) {
        boolean deleted = false;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File borrar : files)
                    delete(borrar);
            }
            deleted = file.delete();
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "---ERROR: not deleted file");
        }
        return deleted;
    }

    public String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            mimeType = "*/*";
        }
        return mimeType;
    }

    /**
     * Reads favorite folders from the favorites table, using column 1 as the path, sorted by path
     * ascending. Each row is shaped like a listing entry, with type "directory" and a name ending
     * in "/", so the same adapter can show it.
     */
    public LinkedList<HashMap<String, Object>> getFavorites() {
        LinkedList<HashMap<String, Object>> fList = new LinkedList<HashMap<String, Object>>();

        DBApp dbapp = new DBApp(this, DB_NAME, null, DB_VERSION);
        SQLiteDatabase db = dbapp.getWritableDatabase();
        Cursor c = db.rawQuery(" SELECT * FROM favorites ORDER BY path ASC", null);
        if (c.moveToFirst()) {
            do {
                File folder = new File(c.getString(1));
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("path", folder.getPath());
                item.put("bitmap", null);
                item.put("name", folder.getName() + "/");
                item.put("type", "directory");
                item.put("size", folder.length());
                item.put("extension", "");
                item.put("modified", folder.lastModified());
                fList.add(item);
            } while (c.moveToNext());
        }
        db.close();
        return fList;
    }

    /**
     * Adds src to zos with entry names relative to dir, recursing into subfolders. With dir
     * /storage/emulated/0 and src /storage/emulated/0/Docs, the file Docs/a/b.txt gets the entry
     * name Docs/a/b.txt. Only files get entries, so folders appear only through their files'
     * paths. cancelOperation is checked before each file and between 8 KB chunks.
     */
    public void compress(File src, File dir, ZipOutputStream zos) throws IOException {
        byte[] buffer = new byte[8192];
        int bytes = 0;
        if (cancelOperation) {
            return;
        }
        // A single file is stored under its own name, since dir is its parent.
        if (!src.isDirectory()) {
            FileInputStream in = new FileInputStream(src);
            zos.putNextEntry(new ZipEntry(src.getPath().substring(dir.getPath().length() + 1)));
            while (-1 != (bytes = in.read(buffer))) {
                if (cancelOperation) {
                    break;
                }
                zos.write(buffer, 0, bytes);
            }
            in.close();
        } else {
            for (File internal : src.listFiles()) {
                if (!internal.isDirectory()) {
                    FileInputStream in = new FileInputStream(internal);
                    zos.putNextEntry(new ZipEntry(internal.getPath().substring(dir.getPath().length() + 1)));
                    while (-1 != (bytes = in.read(buffer))) {
                        if (cancelOperation) {
                            break;
                        }
                        zos.write(buffer, 0, bytes);
                    }
                    in.close();
                } else {
                    compress(internal, dir, zos);
                }
                // Checked after each child, so a cancel inside a nested folder also stops the
                // outer loops.
                if (cancelOperation) {
                    break;
                }
            }
        }
    }

    /**
     * Extracts every entry of src under dst, creating folders as needed and copying in 8 KB
     * chunks. It stops at the next check once cancelOperation is set.
     */
    public void unzip(File src, File dst) throws IOException {
        ZipFile zipFile = new ZipFile(src);
        Enumeration zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements() && !cancelOperation) {
            ZipEntry entry = (ZipEntry) zipEntries.nextElement();
            File entryDestination = new File(dst, entry.getName());
            // skip entries whose name would place them outside the destination folder
            if (!entryDestination.getCanonicalPath().startsWith(dst.getCanonicalPath() + File.separator)) {
                // Names such as ../x resolve outside dst and fail the prefix check.
                continue;
            }
            if (entry.isDirectory()) {
                entryDestination.mkdirs();
            } else {
                // An archive may list files without separate folder entries, so the parent folder
                // is made here.
                if (!entryDestination.getParentFile().exists()) {
                    entryDestination.getParentFile().mkdirs();
                }
                InputStream in = zipFile.getInputStream(entry);
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(entryDestination));

                int bytesCopied = 0;
                byte[] buffer = new byte[8192];

                while (-1 != (bytesCopied = in.read(buffer))) {
                    if (cancelOperation) {
                        break;
                    }
                    out.write(buffer, 0, bytesCopied);
                }
                in.close();
                out.close();
                if (cancelOperation) {
                    break;
                }
            }
            if (cancelOperation) {
                break;
            }
        }
        zipFile.close();
    }

    /**
     * Collapses each doubled separator into one, so /storage//x becomes /storage/x. A run of three
     * separators leaves two after the single pass.
     */
    public String cleanPath(String path) {
        String slash2 = slash + slash;
        Pattern oldPat = Pattern.compile(slash2);
        return oldPat.matcher(path).replaceAll(slash);
    }

    /**
     * Compresses or extracts in the background according to status, reading source and destination
     * from the activity. The dialog's cancel button sets cancelOperation. Afterwards, status
     * returns to NONE, the current folder is listed again, and the result is scanned unless the
     * task was cancelled.
     */
    public class ZipProgress extends AsyncTask<Void, Integer, Void> {
        File inFile;
        File outFile;
        int progress;
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        String reponse = "OK";

        @Override
        protected void onPreExecute() {
            // Cleared here so a cancel left over from an earlier task does not stop this one.
            cancelOperation = false;
            if (status == DECOMPRESS) {
                progressDialog.setTitle(Words.get("extracting") + " ...");
            }
            if (status == COMPRESS) {
                progressDialog.setTitle(Words.get("compressing") + " ...");
            }
            progressDialog.setMessage(destination);
            progressDialog.setCancelable(true);
            progressDialog.setButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    cancelOperation = true;
                    dialogo1.cancel();
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... valores) {
            progressDialog.setProgress(valores[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The paste bar is hidden only in extract mode, since compress never showed it.
            if (status == DECOMPRESS) {
                linearPaste.setVisibility(View.GONE);
                if (!cancelOperation) {
                    Toast.makeText(getApplicationContext(), Words.get("fileextracted") + ": " + destination, Toast.LENGTH_LONG).show();
                }
            }
            status = NONE;
            reponse = "OK";
            showListFiles(pathCurrent);
            if (!cancelOperation) {
                scanMedia(destination);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                inFile = new File(source);
                outFile = new File(destination);
                // Archive entries are named relative to the source's parent, so the zip holds the
                // entry's own name at its top level.
                if (status == COMPRESS) {
                    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outFile));
                    compress(inFile, inFile.getParentFile(), zos);
                    zos.close();
                }
                if (status == DECOMPRESS) {
                    unzip(inFile, outFile);
                }
            } catch (Exception e) {
                // Any failure is treated like a cancel, so no success toast or scan follows.
                cancelOperation = true;
            }
            progressDialog.dismiss();
            if (cancelOperation) {
                // Only a compress run removes its output after a cancel or failure.
                if (status == COMPRESS) {
                    outFile.delete();
                }
            }
            return null;
        }
    }

    /**
     * Encrypts, decrypts or copies source to destination in the background according to status,
     * publishing percent progress to a horizontal dialog. An encrypted file is laid out as a
     * 32-byte password field, a 1024-byte block from Crypt.getPattern, then the body written 1024
     * bytes at a time. A 5000-byte input therefore gives a 6056-byte output.
     */
    public class UpdateProgress extends AsyncTask<Void, Integer, Void> {
        File inFile;
        File outFile;
        int progress;
        byte[] encrypted = new byte[256];
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        String reponse = "OK";
        @Override
        protected void onPreExecute() {
            progress = 0;
            // Reset so a cancel left over from an earlier run does not stop this one.
            cancelOperation = false;
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (status == ENCRYPT) {
                progressDialog.setTitle(Words.get("encrypting") + " ...");
                progressDialog.setMessage(destination);
            }
            if (status == DECRYPT) {
                progressDialog.setTitle(Words.get("decrypting") + " ...");
                progressDialog.setMessage(destination);
            }
            if (status == COPY) {
                progressDialog.setTitle(Words.get("copying") + " ...");
                progressDialog.setMessage(destination);
            }
            progressDialog.setCancelable(true);
            progressDialog.setButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    cancelOperation = true;
                    dialogo1.cancel();
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... valores) {
            progressDialog.setProgress(valores[0]);
        }

        /**
         * Lists the folder of the output on success, or of the input after a cancel, then resets
         * status and scans the output. Because showListFiles stores the shown folder in
         * pathCurrent, the final call shows that same folder again.
         */
        @Override
        protected void onPostExecute(Void result) {
            linearPaste.setVisibility(View.GONE);
            if (!cancelOperation) {
                if (status == COPY) {
                    Toast.makeText(getApplicationContext(), Words.get("filecopied") + ": " + destination, Toast.LENGTH_LONG).show();
                }
                if (status == ENCRYPT) {
                    Toast.makeText(getApplicationContext(), Words.get("fileencrypted") + ": " + destination, Toast.LENGTH_LONG).show();
                }
                if (status == DECRYPT) {
                    Toast.makeText(getApplicationContext(), Words.get("filedecrypted") + ": " + destination, Toast.LENGTH_LONG).show();
                }
                showListFiles(outFile.getParent());
            } else {
                showListFiles(inFile.getParent());
            }
            status = NONE;
            reponse = "OK";
            if (!cancelOperation) {
                scanMedia(destination);
            }
            showListFiles(pathCurrent);
        }

        /**
         * Streams the file in 1024-byte blocks. The header is written before the loop when
         * encrypting and consumed before it when decrypting, so the loop handles only the body. On
         * a cancel or a bad header the partial output is deleted; on success the source is removed
         * when the matching option is on.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                inFile = new File(source);
                outFile = new File(destination);
                // Opening a FileOutputStream on the input would truncate it, so copying a file
                // onto itself stops here.
                if (inFile.getCanonicalPath().equals(outFile.getCanonicalPath())) {
                    progressDialog.dismiss();
                    return null;
                }
                FileInputStream in = new FileInputStream(inFile);
                FileOutputStream out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                byte[] passsrc = new byte[32];
                int sizeBlock;
                double percentage;
                long bytesTransferred = 0;
                final long length = inFile.length();
                Crypt crypt = new Crypt();
                if (status == ENCRYPT) {
                    if(preference.getString("opt_encryption", "").equals("manual")) {
                        // The header holds the first 32 bytes of the password string. Decryption
                        // later reads back exactly these bytes as a string and compares them.
                        out.write(passwordInput.getBytes(), 0, 32);
                    } else {
                        out.write(passwordDB.getBytes(), 0, 32);
                    }
                    byte[] pattern = crypt.getPattern();
                    crypt.setEncrypt(pattern);
                    out.write(pattern, 0, 1024);
                }
                if (status == DECRYPT) {
                    // Header bytes are counted so that progress, measured against the full
                    // encrypted length, reaches 100 at the end.
                    bytesTransferred += in.read(passsrc, 0, 32);
                    sizeBlock = in.read(buffer, 0, 1024);
                    if (!crypt.isPattern(buffer)) {
                        reponse = "DECRYPT_FILE_CORRUPTED";
                        cancelOperation = true;
                    } else {
                        crypt.setDecrypt(buffer);
                    }
                    bytesTransferred += sizeBlock;
                }
                sizeBlock = in.read(buffer, 0, 1024);
                while (sizeBlock != -1 && !cancelOperation) {
                    bytesTransferred += sizeBlock;
                    // For example, when decrypting a 6056-byte file, the first body block brings
                    // the count to 32 + 1024 + 1024 = 2080, and 2080 / 6056 × 100 floors to 34.
                    percentage = (double) bytesTransferred / (double) length * 100.0;
                    publishProgress((int) Math.floor(percentage));
                    if (status == ENCRYPT) {
                        // Only sizeBlock bytes of each result are written, so a short final block
                        // keeps the body the same length as the input.
                        out.write(crypt.encrypt(buffer), 0, sizeBlock);
                    }
                    if (status == DECRYPT) {
                        out.write(crypt.decrypt(buffer), 0, sizeBlock);
                    }
                    if (status == COPY) {
                        out.write(buffer, 0, sizeBlock);
                    }
                    sizeBlock = in.read(buffer, 0, 1024);
                }
                in.close();
                out.close();
                progressDialog.dismiss();
                if (cancelOperation) {
                    outFile.delete();
                } else if ((status == ENCRYPT && preference.getBoolean("opt_removesource", false)) ||
                        (status == DECRYPT && preference.getBoolean("opt_removeencrypted", false))) {
                    // delete handles folders too, though only files reach this task through the
                    // menu.
                    delete(inFile);
                }
            } catch (IOException e) {
                Log.d(getClass().getSimpleName(), "---ERROR UPDATEPROGRESS: "+ e.getMessage());
                // An IO failure counts as a cancel, so onPostExecute skips the toast and the scan.
                cancelOperation = true;
                progressDialog.dismiss();
            }
            return null;
        }
    }

    /**
     * Asks the media scanner to index path, so media apps see created, moved or deleted files. The
     * completion callback does nothing.
     */
    public void scanMedia(String path) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {}
                });
    }

    /**
     * Same as scanMedia(String) but for several paths at once; used after a move to scan both the
     * old and the new location.
     */
    public void scanMedia(String[] path) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                path, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {}
                });
    }

    /**
     * Checks read and write storage permission. If either is missing, it requests both and returns
     * false, and the answer arrives in onRequestPermissionsResult under
     * REQUESTCODE_STORAGE_PERMISSION. When both are held, it sets storagePermitted and returns
     * true.
     */
    private boolean storagePermitted(Activity activity) {
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUESTCODE_STORAGE_PERMISSION
            );
            return false;
        } else {
            storagePermitted = true;
            return true;
        }
    }

    /**
     * Handles the storage permission answer. Only the first result, read access, is checked. A
     * grant creates the app folders and lists the storage root. A denial shows a non-cancelable
     * dialog whose Ok asks again, so the user cannot go on without granting.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE_STORAGE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storagePermitted = true;
                    initFolders();
                    showListFiles(Environment.getExternalStorageDirectory().getPath());
                } else {
                    AlertDialog.Builder sourcepolicy = new AlertDialog.Builder(this);
                    sourcepolicy.setMessage(Words.get("permissiondenied"));
                    sourcepolicy.setCancelable(false);
                    sourcepolicy.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            storagePermitted(MainActivity.this);
                        }
                    });
                    sourcepolicy.create().show();
                }
            }
        }
    }

    /**
     * Reads the accepted flag from row 1 of the config table, where column 1 holds "true" once
     * accepted. If accepted, it requests storage access. Otherwise it shows a non-cancelable terms
     * dialog: Accept requests access and stores "true", and Cancel closes the activity. The
     * database stays open until a button is pressed.
     */
    public void policy() {
        DBApp dbapp = new DBApp(this, DB_NAME, null, DB_VERSION);
        final SQLiteDatabase db = dbapp.getWritableDatabase();
        Cursor c = db.rawQuery(" SELECT * FROM config WHERE idconfig='1'", null);
        if (c.moveToFirst()) {
            if (c.getString(1).equals("true")) {
                policy = true;
            } else {
                policy = false;
            }
        }
        if (policy) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                storagePermitted(this);
            } else {
                storagePermitted = true;
            }
            ads();
        } else {
            AlertDialog.Builder sourcepolicy = new AlertDialog.Builder(this);
            sourcepolicy.setTitle("Privacy Policy");
            TextView borderLess = new TextView(this);
            borderLess.setPadding(40, 80, 40, 40);
            borderLess.setText(Html.fromHtml("<p style='text-align:center'>By using this App, " +
                    "you agree the <a href='https://app-terms.example/apps/terms.html'>Terms and Conditions</a>, " +
                    "and the <a href='https://app-terms.example/apps/privacy-sfm.html'>Privacy Policy</a>.</p>"));
            borderLess.setMovementMethod(LinkMovementMethod.getInstance());
            sourcepolicy.setView(borderLess);
            sourcepolicy.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    policy = true;
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        storagePermitted(MainActivity.this);
                    } else {
                        storagePermitted = true;
                    }
                    ads();
                    ContentValues registronuevo = new ContentValues();
                    registronuevo.put("policy", "true");
                    db.update("config", registronuevo, "idconfig='1'", null);
                    db.close();
                }
            });
            sourcepolicy.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    policy = false;
                    db.close();
                    finish();
                }
            });
            sourcepolicy.setCancelable(false);
            sourcepolicy.show();
        }
    }

    /**
     * Starts decryption when passFile, the header's password field, equals password. Otherwise it
     * asks for a password and compares passFile with the Crypt.getMD5 value of the entry. A wrong
     * entry shows a message and calls this method again with that wrong value, which cannot match,
     * so the dialog reappears until the right password is given or the user cancels.
     */
    public void checkPassword(final String passFile, String password) {
        if (!passFile.equals(password)) {
            AlertDialog.Builder borrador = new AlertDialog.Builder(this);
            borrador.setTitle(Words.get("decryptfile"));
            borrador.setMessage(Words.get("enterpassworddecrypt") + ":");
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            borrador.setView(input);
            borrador.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (passFile.equals(Crypt.getMD5(input.getText().toString()))) {
                        status = DECRYPT;
                        index = lstFolder.getFirstVisiblePosition();
                        new UpdateProgress().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), Words.get("passwordincorrect"), Toast.LENGTH_LONG).show();
                        checkPassword(passFile, Crypt.getMD5(input.getText().toString()));
                    }
                }
            });
            borrador.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            borrador.show();
        } else {
            status = DECRYPT;
            index = lstFolder.getFirstVisiblePosition();
            new UpdateProgress().execute();
        }
    }

    /**
     * Returns column 1 of row 1 in the options table as the master password, or a fixed built-in
     * string when that row is missing.
     */
    public String getPassword() {
        DBApp dbapp = new DBApp(this, DB_NAME, null, DB_VERSION);
        final SQLiteDatabase db = dbapp.getWritableDatabase();
        Cursor c = db.rawQuery(" SELECT * FROM options WHERE idoptions='1'", null);
        String pass = "musica";
        if (c.moveToFirst()) {
            pass = c.getString(1);
        }
        c.close();
        db.close();
        return pass;
    }

    /**
     * Has no body, so the ads area hidden in onCreate stays hidden.
     */
    public void ads() { }

}
