/*
 * Holds the English text for every user-facing string under a short lowercase key, filled once
 * when the class loads and read through get. Messages are built by joining these pieces with names
 * and paths, so several values are fragments that start in lower case or lack a subject.
 */
package com.ralvefen.encryptfile;

import java.util.HashMap;

public class Words {

    /**
     * Never changed after the static block runs.
     */
    private static final HashMap<String, String> words = new HashMap<String, String>();

    static {
        words.put("about", "About");
        words.put("areyousuredelete", "Are you sure you want to delete");
        words.put("cancel", "Cancel");
        words.put("compress", "Compress");
        words.put("compressing", "Compressing");
        words.put("content", "Content");
        words.put("copy", "Copy");
        words.put("copying", "Copying");
        words.put("createanewfolder", "Create a new folder");
        words.put("cut", "Cut");
        words.put("decrypt", "Decrypt");
        words.put("decryptfile", "Decrypt file");
        words.put("decrypting", "Decrypting");
        words.put("delete", "Delete");
        words.put("details", "Details");
        words.put("encrypt", "Encrypt");
        words.put("encryptfile", "Encrypt file");
        words.put("encrypting", "Encrypting");
        words.put("enterafoldername", "Enter a folder name");
        words.put("entername", "Enter the name");
        words.put("enternewname", "Enter the new name");
        words.put("enterpassworddecrypt", "Enter the password to decrypt");
        words.put("enterpasswordencrypt", "Enter a password to encrypt");
        words.put("exit", "Exit");
        // Appended after a file name and a space, giving a.txt exists. Do you want to replace it?
        words.put("exits.youwantreplace", "exists. Do you want to replace it?");
        words.put("extract", "Extract");
        words.put("extracting", "Extracting");
        words.put("favorites", "Favorites");
        // Count words are lower case while Folder is capitalised; the details dialog shows them as
        // 2 files , 1 Folder.
        words.put("file", "file");
        words.put("filecopied", "File copied");
        words.put("filecorrupt", "The file is corrupted");
        words.put("filedecrypted", "File decrypted");
        words.put("fileencrypted", "File encrypted");
        words.put("fileextracted", "File extracted");
        words.put("filemoved", "File moved");
        words.put("directorymoved", "Folder moved");
        words.put("files", "files");
        words.put("filesmoveddecrypted", "Files that were not encrypted were moved to Decrypted");
        words.put("filewasdeleted", "The file was deleted");
        words.put("directorywasdeleted", "The folder was deleted");
        words.put("filecouldnotdeleted", "The file could not be deleted");
        words.put("directorycouldnotdeleted", "The folder could not be deleted");
        words.put("folder", "Folder");
        words.put("folders", "folders");
        words.put("minimumpassword6characters", "The password needs at least 6 characters");
        words.put("modified", "Modified");
        words.put("moveencrypted", "Move to Encrypted");
        // Follows a file name, as in a.txt.cryx was not encrypted with the master password.
        words.put("notencryptedmasterpassword", "was not encrypted with the master password");
        words.put("options", "Options");
        words.put("passwordincorrect", "Incorrect password");
        words.put("paste", "Paste");
        words.put("path", "Path");
        words.put("permissiondenied", "The app needs permission to read and write the storage to work.");
        words.put("permissions", "Permissions");
        words.put("pressagainexit", "Press again to exit");
        words.put("privacy", "Privacy");
        words.put("rename", "Rename");
        words.put("renamefile", "Rename file");
        words.put("send", "Send");
        words.put("size", "Size");
    }

    /**
     * Returns null for any key not put above, so a misspelt key yields null rather than an error.
     */
    public static String get(String key) {
        return words.get(key);
    }
}
