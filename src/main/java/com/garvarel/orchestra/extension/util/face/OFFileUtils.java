/*
 * Exposes file operations to the page: copying and moving a file or directory tree, reading
 * metadata, checking locations and free space, and queuing a download. copyTo and moveTo both go
 * through transferTo. It validates the JSON params, builds source and target paths, then
 * dispatches to copyFile, copyDirectory, moveFile or moveDirectory. Each helper reports success as
 * an entry built by toEntry and throws an Exception with a readable message on failure. Paths are
 * built by plain string concatenation, so filepath values are expected to end with a separator.
 */
package com.garvarel.orchestra.extension.util.face;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.garvarel.orchestra.core.base.OrchestraDirectoryManager;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * This class provides access to the device media.
 */
public class OFFileUtils extends OrchestraXItem {
    private static final String TAG = OFFileUtils.class.getSimpleName();

    /**
     * Two separate numbering groups share these fields: the *_ERR error codes, and the storage
     * kinds TEMPORARY through APPLICATION. Values repeat across the groups; NOT_FOUND_ERR and
     * PERSISTENT are both 1, so a number alone doesn't say which group it came from.
     */
    public static int NOT_FOUND_ERR = 1;
    public static int TEMPORARY  = 0;
    public static int PERSISTENT  = 1;
    public static int RESOURCE = 2;
    public static int APPLICATION = 3;
    public static int SECURITY_ERR = 2;
    public static int ABORT_ERR = 3;
    public static int NOT_READABLE_ERR = 4;
    public static int ENCODING_ERR = 5;
    public static int NO_MODIFICATION_ALLOWED_ERR = 6;
    public static int INVALID_STATE_ERR = 7;
    public static int SYNTAX_ERR = 8;
    public static int INVALID_MODIFICATION_ERR = 9;
    public static int QUOTA_EXCEEDED_ERR = 10;
    public static int TYPE_MISMATCH_ERR = 11;
    public static int PATH_EXISTS_ERR = 12;

    /**
     * file entry
     *
     * @param - [file 객체]
     * @return - 성공시 : { "isFile": boolean, "isDirectory":boolean, "name": String, "fullPath:String }
     */
    private JsonObject toEntry(File file)
    {
        // Describes the path as it is on disk at call time. A path that doesn't exist gives false
        // for both isFile and isDirectory.
        JsonObject entry = new JsonObject();
        entry.addProperty("isFile", file.isFile());
        entry.addProperty("isDirectory", file.isDirectory());
        entry.addProperty("name", file.getName());
        entry.addProperty("fullPath", file.getAbsolutePath());

        return entry;
    }

    /**
     * src 를 desc 로 move
     *
     * @param - [src 파일객체, desc 파일객체]
     * @return - 성공시 : { "isFile": boolean, "isDirectory":boolean, "name": String, "fullPath:String }
     */
    private JsonObject moveDirectory(File src, File desc) throws Exception
    {
        // A directory can only take the place of an existing empty directory or of a path that
        // doesn't exist yet.
        if (desc.exists()) {
            if (desc.isFile ()) {
                throw new Exception("Can't rename a file to a directory");
            }
        }

        // Rejects a target inside the source, e.g. moving /data/a to /data/a/b, which would place
        // the tree within itself.
        if (desc.getAbsolutePath ().startsWith (src.getAbsolutePath ())) {
            throw new Exception("Can't copy itself into itself");
        }

        if (desc.exists ()) {
            if (desc.list ().length > 0) {
                throw new Exception("directory is not empty");
            }
        }

        // renameTo moves in one step and only returns false on failure, which becomes this
        // exception. No copy is attempted as a fallback.
        if (!src.renameTo (desc)) {
            throw new Exception("Couldn't move the directory to " + desc.getAbsolutePath());
        }
        return toEntry(desc);
    }

    /**
     * target 경로를 합성
     *
     * @param - [new name, source, target]
     * @return - abs path
     */
    private File resolveTarget(String newName, File src, File targetDirectory)
    {
        // The literal text "null" and the empty string both count as no new name, so the source's
        // own name is kept. src /x/a.txt into /y gives /y/a.txt, while new name b.txt gives
        // /y/b.txt.
        if ("null".equals (newName) || "".equals (newName)) {
            newName = null;
        }
        if (newName != null) {
            return new File (targetDirectory.getAbsolutePath() + File .separator + newName);
        } else {
            return new File (targetDirectory.getAbsolutePath() + File .separator + src.getName());
        }
    }

    /**
     * src를 desc로  copy recursively
     *
     * @param - [src 파일객체, desc 파일객체]
     * @return - 성공시 : { "isFile": boolean, "isDirectory":boolean, "name": String, "fullPath:String }
     */
    private JsonObject copyDirectory(File src, File desc) throws Exception
    {
        if (desc.exists ()) {
            if (desc.isFile ()) {
                throw new Exception("Can't rename a file to a directory");
            }
        }

        if (desc.getAbsolutePath ().startsWith (src.getAbsolutePath ())) {
            throw new Exception("Can't copy itself into itself");
        }
        // mkdir creates only one level, so the target's parent must already exist.
        if (!desc.exists ()) {
            if (!desc.mkdir ()) {
                throw new Exception("Couldn't create the destination direcotry");
            }
        }

        // Recurses into subdirectories and copies plain files, mirroring names under desc. A
        // failure partway through leaves the files copied so far in place, since nothing here
        // removes them.
        for (File f : src.listFiles ()) {
            if (f.isDirectory ()) {
                this.copyDirectory (f, new File (desc.getAbsoluteFile() + File .separator + f.getName()));
            }
            else {
                this.copyFile (f, new File (desc.getAbsoluteFile() + File .separator + f.getName()));
            }
        }
        return toEntry(desc);
    }

    /**
     * src 파일을 desc 파일로  copy
     *
     * @param - [src 파일객체, desc 파일객체]
     * @return - 성공시 : { "isFile": boolean, "isDirectory":boolean, "name": String, "fullPath:String }
     */
    private JsonObject copyFile(File src, File desc) throws Exception
    {
        try {
            if (desc.exists ()) {
                if (desc.isDirectory ()) {
                    throw new Exception("Can't rename a file to a directory");
                }
            }
            // Opening desc creates or truncates it. transferTo then copies the whole length of the
            // source channel into it.
            FileInputStream fis = new FileInputStream (src);
            FileChannel fcin = fis.getChannel ();

            FileOutputStream fos = new FileOutputStream (desc);
            FileChannel fcout = fos.getChannel ();
            fcin.transferTo (0, fcin.size (), fcout);
            fcin.close ();
            fcout.close ();
            return toEntry(desc);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Reached only when an IOException or FileNotFoundException was caught and printed. The
        // directory check's own Exception isn't caught by those handlers and propagates with its
        // message.
        throw new Exception("Couldn't copy the file to " + desc.getAbsolutePath());
    }

    /**
     * src 파일을 desc 로  move
     *
     * @param - [src 파일객체, desc 파일객체]
     * @return - 성공시 : { "isFile": boolean, "isDirectory":boolean, "name": String, "fullPath:String }
     */
    private JsonObject moveFile(File src, File desc) throws Exception
    {
        // A file may replace an existing file or a missing path, but never a directory.
        if (desc.exists ()) {
            if (desc.isDirectory ()) {
                throw new Exception("Can't rename a file to a directory");
            }
        }
        if (!src.renameTo (desc)) {
            throw new Exception("Couldn't move the file to " + desc.getAbsolutePath());
        }
        return toEntry(desc);
    }

    /**
     * Looks up the type from the name's extension, e.g. report.pdf gives application/pdf. An
     * unknown or missing extension yields null.
     */
    public static String getMimeType(String filename) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }



    // *********************************************
    // transfer 류
    // *********************************************

    public boolean copyTo(JsonObject params) throws Exception
    {
        // Copy direction of transferTo. It returns true whenever no exception was thrown.
        this.transferTo(params, false);
        return true;
    }

    /**
     * 파일 download
     *
     * @param params
     */
    public boolean fileDownload(JsonObject params) throws Exception {
        // Both keys must be present before anything is queued.
        if( !params.has("fileUrl") || !params.has("fileName") ) {
            throw new Exception("No 'android' property");
        }

        String fileUrl = params.get("fileUrl").getAsString();

        // fileName 은 사용 불가. 따라서 무시한다.
        String fileName = params.get("fileName").getAsString();


        // The toast is shown before the request is queued, so it appears even if the enqueue then
        // fails.
        Toast.makeText(context, "파일 저장중 입니다.", Toast.LENGTH_SHORT).show();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved name is the URL's last path segment: a URL ending in /files/report.pdf is
        // saved as report.pdf in the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                Uri.parse(fileUrl).getLastPathSegment() );

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // enqueue returns immediately. The download continues under the system DownloadManager,
        // which shows a notification on completion, and the method returns true without waiting.
        long downloadID = manager.enqueue(request);

        return true;
    }

    /**
     * get freedisk space
     *
     * @param params
     * @return
     */
    public long getFreeDiskSpace(JsonObject params)
    {
        return OrchestraDirectoryManager.getFreeDiskSpace();
    }

    /**
     * get metadata
     *
     * @param params
     * @return
     */
    public JsonObject getMetadata(JsonObject params)
    {
        // Stays null, and null is returned, when filepath or filename is absent or the file
        // doesn't exist.
        JsonObject fileInfo = null;
        try {
            if( params.has("filepath")) {
                String directory = params.get("filepath").getAsString();
                if (params.has("filename")) {
                    String fileName = params.get("filename").getAsString() ;
                    // Directory and name are joined without a separator: filepath /sdcard/docs/
                    // plus filename a.txt gives /sdcard/docs/a.txt.
                    File file = new File (directory + fileName);
                    if (!file.exists()) {
                        throw new FileNotFoundException("File: " + directory + " does not exist.");
                    }
                    fileInfo = new JsonObject ();
                    fileInfo.add("size", new JsonPrimitive(file.length()));
                    // type is null when getMimeType doesn't know the extension.
                    fileInfo.addProperty("type", this.getMimeType(fileName));
                    fileInfo.add("name", new JsonPrimitive(file.getName()));
                    fileInfo.add("fullPath", new JsonPrimitive(file.getAbsolutePath()));
                    // lastModifiedDate is milliseconds since the epoch, or 0 if it can't be read.
                    fileInfo.add("lastModifiedDate", new JsonPrimitive(file.lastModified()));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fileInfo;
    }

    /**
     * move To
     *
     * @param params
     * @return
     * @throws Exception
     */
    public boolean moveTo(JsonObject params) throws Exception
    {
        // Move direction of transferTo. It returns true whenever no exception was thrown.
        this.transferTo(params, true);
        return true;
    }

    public boolean testDirectoryExists (JsonObject params) throws Exception {
        if( !params.has("filepath")) {
            throw new Exception("no filepath");
        }
        if( !params.has("filename")) {
            throw new Exception("no filename");
        }

        String directory = params.get("filepath").getAsString();
        String fileName = params.get("filename").getAsString() ;

        // The answer depends on filepath alone; a path that exists but is a plain file gives
        // false.
        File file = new File (directory );
        return file.isDirectory ();
    }

    public boolean testSaveLocationExists(JsonObject params)
    {
        return OrchestraDirectoryManager.testSaveLocationExists();
    }

    /**
     * filepath, filename and newfilepath are required and checked in that order, so the first
     * missing one names the exception.
     */
    public void transferTo (JsonObject params, boolean move) throws Exception {
        if( !params.has("filepath")) {
            throw new Exception("no filepath");
        }

        if( !params.has("filename")) {
            throw new Exception("no filename");
        }

        if( !params.has("newfilepath")) {
            throw new Exception("no newfilepath");
        }
        String fullPath = params.get("filepath").getAsString();
        String fileName = params.get("filename").getAsString();
        String newPath           = params.get("newfilepath").getAsString();
        // without a new name the source's name is kept
        String newFileName       = params.has("newfilename") ? params.get("newfilename").getAsString() : null;

        // The source is filepath concatenated with filename, e.g. /sdcard/in/ and a.txt give
        // /sdcard/in/a.txt.
        File srcFile = new File (fullPath + fileName);
        if (!srcFile.exists ()) {
            throw new Exception("there is no file : "+fullPath + fileName);
        }
        // Check new path
        File destinationDir = new File (newPath);
        if (!destinationDir.isDirectory ()) {
            if (!destinationDir.exists()) {
                throw new Exception("there is no directory : "+newPath);
            }
        }
        JsonObject entry = null;
        // Figure out where we should be copying to
        File destinationFile = resolveTarget (newFileName, srcFile, destinationDir);

        // Caution! Cannot copy a file onto itself
        if (srcFile.getAbsolutePath ().equals (destinationFile.getAbsolutePath ())) {
            // Comparing absolute paths stops a copy or move onto itself. For copyFile, that would
            // truncate the source before reading it.
            throw new Exception("Can't copy a file onto itself");
        }

        // Whether the source is a directory or a file, and whether this is a copy or a move,
        // selects one of four helpers. Their exceptions reach the caller unchanged.
        if (srcFile.isDirectory ()) {
            if (move) {
                entry = moveDirectory (srcFile, destinationFile);
            }
            else {
                entry = copyDirectory (srcFile, destinationFile);
            }
        }
        else {
            if (move) {
                entry = moveFile (srcFile, destinationFile);
            }
            else {
                entry = copyFile (srcFile, destinationFile);
            }
        }


    }


}
