/*
 * Reads, appends to, sizes and deletes line-based files in a Mist/Marvis folder under the app's
 * internal files directory, appends to and deletes files in a Mist folder on external storage, and
 * formats the current time as a UTC timestamp. Each method rebuilds its folder path on every call,
 * so apart from the constants the methods share no state. appendStringAsNewLineToFile writes one
 * line per call, which is the layout readJsonLinesFromFile expects, since it parses each line as
 * its own JSON object. Caught failures are logged, and methods with a return value report them
 * through it (null, -1 or false) instead of throwing.
 */
package com.dranotia.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {

    /**
     * Resolves to "Utils" and is passed as the tag to every Log call here.
     */
    private static final String TAG = Utils.class.getSimpleName();
    static final String PACKET_TIMESTAMP_FILENAME = "packet_timestamp.txt";
    /**
     * Three column names separated by tab characters.
     */
    static final String TIMESTAMP_HEADER = "WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number";

    /**
     * reads line separated JSON from a text file and retuens JSONArray out of it
     * @param fileNameWithExtension : pass file name with extension
     * @param context
     * @return null is file doesnt exist or any error occurs
     */
    static JSONArray readJsonLinesFromFile(String fileNameWithExtension, Context context){

        // A missing file leaves this null and an existing empty file gives an empty array; if a
        // line fails to parse, the loop ends and the objects already added stay in the returned
        // array.
        JSONArray jsonArray = null;
        Scanner scanner = null;
        try {
            ContextWrapper contextWrapper = new ContextWrapper(context);
            // The path is built by plain concatenation, so a name such as log.txt resolves to the
            // files directory plus /Mist/Marvis/log.txt.
            File jsonFile = new File(contextWrapper.getFilesDir().getAbsolutePath()+"/Mist/Marvis/"+fileNameWithExtension);
            if (jsonFile.exists()) {
                jsonArray = new JSONArray();
                scanner = new Scanner(jsonFile);
                while (scanner.hasNextLine()) {
                    // Every line must hold one complete JSON object; a blank line or an object
                    // spread over several lines throws JSONException and stops reading.
                    JSONObject jsonObject = new JSONObject(scanner.nextLine());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG,"File not found.");
            e.printStackTrace();
        } catch (JSONException e) {
            Log.e(TAG,"Error converting string to JSON in file.");
            e.printStackTrace();
        } finally {
            // The scanner, and with it the file, is closed however reading ends.
            if (scanner != null) {
                scanner.close();
            }
        }

        return jsonArray;
    }

    /**
     * it returns the file size in KB
     * @param fileNameWithExtension : pass file name with extension to get its file size
     * @param context
     * @return -1 if file doesn't exist or - 1 is some error occurs
     */
    static long getFileSizeInKB(String fileNameWithExtension, Context context){


        // A null or empty name returns -1 without touching the disk.
        if(fileNameWithExtension!=null && !fileNameWithExtension.isEmpty()) {

            String path = "";
            try {
                ContextWrapper contextWrapper = new ContextWrapper(context);
                File folder = new File(contextWrapper.getFilesDir().getAbsolutePath()+"/Mist/Marvis/");
                // A missing folder returns -1 before the file itself is looked up.
                if (folder.exists()) {
                    path = folder.getAbsolutePath();
                }else{
                    return -1;
                }
            } catch (Exception e) {
                Log.e(TAG, "error while finding folder");
                e.printStackTrace();
                return -1;
            }

            try {
                File file = new File(path + File.separator + fileNameWithExtension);
                if (file.exists()) {
                    long length = file.length();
                    // Integer division truncates, so 1500 bytes gives 1 and 1023 bytes gives 0; a
                    // result of 0 therefore means a small file, and only -1 means no file.
                    return length/1024;
                }else{
                    return -1;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while deleting a file.");
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * appends the string message as a new line in the file
     * @param message : message string to be written to the end of the file
     * @param fileNameWithExtension : file name with extension
     * @param context
     * @return true if the message was successfully saved to file, false otherwise
     */
    static boolean appendStringAsNewLineToFile(String message, String fileNameWithExtension, Context context){

        String path = "";
        try {
            ContextWrapper contextWrapper = new ContextWrapper(context);
            File file = new File(contextWrapper.getFilesDir().getAbsolutePath()+"/Mist/Marvis/");
            // Creating the whole Mist/Marvis chain on the first append lets later calls to
            // getFileSizeInKB and deleteFileWithName find the folder.
            if (!file.exists()) {
                file.mkdirs();
                path = file.getAbsolutePath();
            }else if(file.exists()){
                path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while creating folder.");
            e.printStackTrace();
            return false;
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            File file = new File(path + File.separator + fileNameWithExtension);
            if(!file.exists()){
                file.createNewFile();
            }
            // Append mode true keeps earlier lines, and newLine ends each message with the
            // platform line separator, which the Scanner in readJsonLinesFromFile treats as a line
            // end.
            fileWriter = new FileWriter(file.getAbsoluteFile(), true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(message);
            bufferedWriter.newLine();
            // Closing here flushes the buffer before the method can report true; the later closes
            // in finally then act on already closed writers and have no effect.
            bufferedWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "Unable to write to file.");
            e.printStackTrace();
            return false;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException while saving file");
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException while saving file");
                    e.printStackTrace();
                }
            }
        }
        // Reached only when no IOException occurred while opening, writing or closing.
        return true;
    }

    /**
     * deletes the text file from the folder
     * @param fileNameWithExtension : file name with extension
     * @param context
     * @return true if the file is successfully deleted from folder, false otherwise
     */
    static boolean deleteFileWithName(String fileNameWithExtension, Context context){

        // False is returned alike for a null or empty name, a missing folder and a missing file.
        if(fileNameWithExtension!=null && !fileNameWithExtension.isEmpty()) {

            String path = "";
            try {
                ContextWrapper contextWrapper = new ContextWrapper(context);
                File folder = new File(contextWrapper.getFilesDir().getAbsolutePath()+"/Mist/Marvis/");
                if (folder.exists()) {
                    path = folder.getAbsolutePath();
                }else{
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "error while finding folder");
                e.printStackTrace();
                return false;
            }

            try {
                File file = new File(path + File.separator + fileNameWithExtension);
                if (file.exists()) {
                    file.delete();
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while deleting a file.");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * appends a line to a file in the external Mist folder; a newly created file
     * gets documentObject, an existing one gets document
     */
    static void saveLogInFile(String fileName, String document, String documentObject) {

        // If the folder step throws, path stays empty and the file name is then joined only to a
        // bare separator.
        String path = "";
        try {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Mist/");
            if (!folder.exists()) {
                folder.mkdirs();
                path = folder.getAbsolutePath();
            }else if(folder.exists()){
                path = folder.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "error while creating folder");
            e.printStackTrace();
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            File myFile = new File(path+File.separator+fileName);
            // The branch decides the content: the call that creates the file writes documentObject
            // as its first line, and every later call appends document.
            if(!myFile.exists()){
                myFile.createNewFile();
                fileWriter = new FileWriter(myFile.getAbsoluteFile(), true);
                bufferedWriter = new BufferedWriter(fileWriter);
                // A literal newline is written here, unlike the platform separator used by
                // appendStringAsNewLineToFile.
                bufferedWriter.write(documentObject);bufferedWriter.write("\n");
                bufferedWriter.close();
                fileWriter.close();
            }else{
                fileWriter = new FileWriter(myFile.getAbsoluteFile(), true);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(document); bufferedWriter.write("\n");
                bufferedWriter.close();
                fileWriter.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "file not found");
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                   Log.e(TAG,"IOException while saving file");
                   e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(TAG,"IOException while saving file");
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Deletes fileName from the external Mist folder; a missing folder or missing file ends
     * silently, and the caller gets no result.
     */
    static void deleteFile(String fileName) {

        String path = "";
        try {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Mist/");
            if (folder.exists()) {
                path = folder.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "error while finding folder");
            e.printStackTrace();
        }

        try {
            File file = new File(path + File.separator + fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "error while deleting the file");
            e.printStackTrace();
        }
    }


    static String getDateString(){

        // A new Date and a new formatter are made on each call, so the value is the current
        // instant and no formatter is shared between callers.
        Date date = new Date();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // SSS gives the milliseconds as a three-digit fraction, so 12:00:00.123 stays 12:00:00.123.
        // The literal Z holds only because the zone is set to UTC below, and Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(tz);
        String nowAsISO = df.format(date);
        return nowAsISO;
    }


}
