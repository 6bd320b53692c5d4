/*
 * Resolves the camera folder path, converts between files, paths and Uris, and copies an input
 * stream into a file. File-to-Uri uses FileProvider on API 24 and later and a plain file Uri
 * before that. Uri-to-path reads file Uris directly and looks up content Uris in the media DATA
 * column through the application context. The stream copy creates the target file and its folders
 * first, then closes both streams whether the copy succeeds or not.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import bind.convert.BaseFileUtils;

import io.CFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obj.CApplication;

public class FileUtil extends BaseFileUtils {

    public static String getCameraDirectory() {
        // The brand match is case-sensitive, so only an exact "Xiaomi" gets the Camera subfolder;
        // both results end in a slash so a file name can be appended.
        return Build.BRAND.equals("Xiaomi") ? Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" : Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
    }

    public static Uri getUriForPath(Context context, String path) {
        return getUriForFile(context, new File(path));
    }

    public static String getPathFromUri(Uri uri) {
        if (uri == null) return null;
        String path = null;
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path, so a parsed "/sdcard/a.jpg" gives that
        // path back.
        if (scheme == null || "file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            // The result stays null when the scheme is neither file nor content, the query returns
            // no cursor or no rows, or the provider has no DATA column.
            Cursor cursor = CApplication.appContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    public static String getPathFromString(String path) {
        return getPathFromUri(Uri.parse(path));
    }

    public static Uri getUriForFile(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFileProviderUri(context, file) : Uri.fromFile(file);
    }

    public static Uri getFileProviderUri(Context context, File file) {
        // The authority is the package name plus ".fileProvider"; it must match a provider
        // declared in the manifest, or FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    public static boolean writeStreamToFile(InputStream inputStream, CFile outFile) {
        try {
            outFile.createNewFileAndDirectory();
            OutputStream output = new FileOutputStream(outFile);
            try {
                byte data[] = new byte[8 * 1024];
                int count;
                // Copies in 8 KB chunks and writes only the count actually read, since the last
                // read is usually short.
                while ((count = inputStream.read(data, 0, data.length)) != -1) {
                    output.write(data, 0, count);
                }
            } finally {
                // The nested finally still closes the input stream when closing the output throws.
                try {
                    output.close();
                } finally {
                    inputStream.close();
                }
            }
            return true;
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // False means an IOException occurred, including a failed create or open, since
        // FileNotFoundException is one too; the stack trace is only printed.
        return false;
    }

    public static boolean writeStreamToPath(InputStream inputStream, String outPath) {
        return writeStreamToFile(inputStream, new CFile(outPath));
    }
}
