/*
 * Returns a per-device identifier string. It looks first in the app's private preferences, then in
 * a hidden ".uuid_lj" file under seven public external-storage directories, and finally creates a
 * random UUID. Whenever the preference value is empty, the chosen value is written to every
 * external directory and back to the preferences, so later calls return straight from the
 * preferences. All helpers are static and swallow I/O errors, reporting them as an empty string or
 * a skipped write.
 */
package com.zenranex.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class DeviceID {
    
    static final String UUID_FILE = ".uuid_lj";
    static final String UUID = "UUID_LJ";
    
    public static String getDeviceID(Context context) {
        String id = "";
        
        id = readFromInternalStorage(context);
        // Only an empty preference value triggers the slower lookups. Once that value is stored,
        // this method neither reads nor rewrites the external copies.
        if (id.isEmpty()) {
            id = readFromExternalStorage();
            if (id.isEmpty()) {
                id = java.util.UUID.randomUUID().toString();
            }
            // The external write happens even when the id came from an external file, so every
            // directory receives the same value again.
            writeToExternalStorage(id);
            writeToInternalStorage(id, context);
        }
        
        return id;
    }

    /**
     * Returns "" when the key has never been written.
     */
    private static String readFromInternalStorage(Context context) {
        SharedPreferences p = context.getSharedPreferences(UUID, Context.MODE_PRIVATE);
        
        String id = p.getString(UUID, "");
        
        return id;
    }

    private static void writeToInternalStorage(String id, Context context) {
        SharedPreferences p = context.getSharedPreferences(UUID, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        
        ed.putString(UUID, id);
        
        ed.commit();
    }
    
    private static String readFromExternalStorage() {
        String id = "";
        // Reading accepts read-only media, while writeToExternalStorage requires a writable mount.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            
            // Directories are tried in a fixed order and the first non-empty first line wins. If
            // the copies differ, the Downloads copy takes precedence over the others.
            id = readFile(Environment.DIRECTORY_DOWNLOADS);
            if (id.isEmpty()) {
                id = readFile(Environment.DIRECTORY_MUSIC);
                if (id.isEmpty()) {
                    id = readFile(Environment.DIRECTORY_PICTURES);
                    if (id.isEmpty()) {
                        id = readFile(Environment.DIRECTORY_RINGTONES);
                        if (id.isEmpty()) {
                            id = readFile(Environment.DIRECTORY_DCIM);
                            if (id.isEmpty()) {
                                id = readFile(Environment.DIRECTORY_NOTIFICATIONS);
                                if (id.isEmpty()) {
                                    id = readFile(Environment.DIRECTORY_MOVIES);
                                    if (!id.isEmpty()) {
                                        
                                    } 
                                }
                            }
                        }
                    }
                }
            }
        }
            
        return id;
    }

    private static void writeToExternalStorage(String id) {
        // When storage is not mounted writable, nothing is written and no error is reported.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            writeFile(id, Environment.DIRECTORY_DOWNLOADS);
            writeFile(id, Environment.DIRECTORY_MUSIC);
            writeFile(id, Environment.DIRECTORY_PICTURES);
            writeFile(id, Environment.DIRECTORY_RINGTONES);
            writeFile(id, Environment.DIRECTORY_DCIM);
            writeFile(id, Environment.DIRECTORY_NOTIFICATIONS);
            writeFile(id, Environment.DIRECTORY_MOVIES);
        }
    }
    
    /**
     * Only the first line of the file is returned. An empty file, a missing file or a directory
     * with that name all give "".
     */
    private static String readFile(String systemDir) {
        String id = "";
        try {
            File uuidFile = new File(Environment.getExternalStoragePublicDirectory(systemDir), UUID_FILE);
            
            if (uuidFile.exists() && !uuidFile.isDirectory()) {
                FileReader fileReader = new FileReader(uuidFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                id = bufferedReader.readLine();
                
                if (id == null) {
                    id = "";
                }
                
                bufferedReader.close();
                fileReader.close();
            }
            else {
                id = "";
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        return id;
    }
    
    /**
     * Overwrites any existing file (append is false) with the id alone and no line terminator. A
     * directory with that name is left untouched.
     */
    private static void writeFile(String id, String systemDir) {
        try {
            File uuidFile = new File(Environment.getExternalStoragePublicDirectory(systemDir), UUID_FILE);
            
            if (!uuidFile.isDirectory()) {
                if (!uuidFile.exists()) {
                    uuidFile.createNewFile();
                }
                
                FileWriter fileWriter = new FileWriter(uuidFile, false);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(id, 0, id.length());
                
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
