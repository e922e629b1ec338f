/*
 * Turns a folder's entries, or a single path, into maps of display fields keyed by path, bitmap,
 * name, type, size, extension and modified, the shape ListFileAdapter renders. getFiles filters
 * one listing by hidden names and folders, item builds each map, and convertBytes formats a byte
 * count for the size column.
 */
package com.ralvefen.encryptfile;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ListFile {

    private File folder;

    public ListFile(String path) {
        folder = new File(path);
    }

    //entries of the folder, null when it can not be read
    public LinkedList<HashMap<String, Object>> getFiles(boolean showFolders, boolean showHidden) {
        File[] files = folder.listFiles();
        // listFiles gives null when the path is missing, is a plain file or cannot be read, so
        // callers must check for null rather than an empty list.
        if (files == null) {
            return null;
        }
        LinkedList<HashMap<String, Object>> list = new LinkedList<HashMap<String, Object>>();
        for (File file : files) {
            // A name starting with a dot counts as hidden. Entries keep the order listFiles
            // returns and are not sorted.
            if ((showHidden || !file.getName().startsWith(".")) && (showFolders || !file.isDirectory())) {
                list.add(item(file));
            }
        }
        return list;
    }

    public static LinkedList<HashMap<String, Object>> getFile(String path) {
        LinkedList<HashMap<String, Object>> list = new LinkedList<HashMap<String, Object>>();
        list.add(item(new File(path)));
        return list;
    }

    static HashMap<String, Object> item(File file) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        String name = file.getName();
        boolean directory = file.isDirectory();
        item.put("path", file.getPath());
        item.put("bitmap", null);
        // Folders get a trailing slash, so a folder named Docs is shown and looked up as Docs/.
        item.put("name", directory ? name + "/" : name);
        item.put("type", directory ? "directory" : "file");
        item.put("size", file.length());
        // Takes the text after the last dot: a.txt.cryx gives cryx and .secret gives secret.
        // Folders and names without a dot give an empty string.
        item.put("extension", directory || !name.contains(".") ? "" : name.substring(name.lastIndexOf(".") + 1));
        item.put("modified", file.lastModified());
        return item;
    }

    public static String convertBytes(Long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Stops at GB, so larger sizes stay in GB. For example, 1536 bytes gives 1.5 and prints
        // 1.50 KB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The US locale keeps the decimal separator a dot whatever the device language.
        return String.format(java.util.Locale.US, "%.2f %s", size, units[unit]);
    }
}
