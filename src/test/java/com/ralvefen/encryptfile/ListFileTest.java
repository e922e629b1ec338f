/*
 * Checks ListFile against a temporary folder: hidden-name filtering, extension parsing, null
 * results for missing or non-folder paths, the single-entry getFile, and convertBytes units.
 */
package com.ralvefen.encryptfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

public class ListFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Keys of the form name:type sit in a TreeMap, so the assertion does not depend on listing
     * order.
     */
    private TreeMap<String, Object> extensions(boolean showHidden) {
        TreeMap<String, Object> found = new TreeMap<String, Object>();
        for (HashMap<String, Object> item : new ListFile(folder.getRoot().getPath()).getFiles(true, showHidden)) {
            found.put(item.get("name") + ":" + item.get("type"), item.get("extension"));
        }
        return found;
    }

    @Test
    public void hiddenEntriesAndExtensions() throws Exception {
        folder.newFile("a.txt.cryx");
        folder.newFile("README");
        folder.newFile(".secret");
        folder.newFolder("photos.zip");
        // The hidden .secret is left out, the folder photos.zip gets no extension, and a.txt.cryx
        // yields cryx.
        assertEquals("{README:file=, a.txt.cryx:file=cryx, photos.zip/:directory=}", extensions(false).toString());
        assertEquals("secret", extensions(true).get(".secret:file"));
    }

    @Test
    public void unreadableOrMissingFolderGivesNull() throws Exception {
        assertNull(new ListFile(new File(folder.getRoot(), "missing").getPath()).getFiles(true, true));
        // A plain file also gives null, since it cannot be listed.
        assertNull(new ListFile(folder.newFile("plain").getPath()).getFiles(true, true));
        LinkedList<HashMap<String, Object>> one = ListFile.getFile(folder.getRoot().getPath());
        assertEquals(folder.getRoot().getName() + "/", one.get(0).get("name"));
    }

    @Test
    public void convertBytesUnits() {
        assertEquals("512 bytes", ListFile.convertBytes(512L));
        assertEquals("1.50 KB", ListFile.convertBytes(1536L));
        assertEquals("2.00 MB", ListFile.convertBytes(2L * 1024 * 1024));
        // 3 GB stays in GB, the largest unit.
        assertEquals("3.00 GB", ListFile.convertBytes(3L * 1024 * 1024 * 1024));
    }
}
