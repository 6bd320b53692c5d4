/*
 * Lists JPEG and PNG images from the MediaStore external images table, most recently modified
 * first, and groups them by the name of each file's immediate parent folder. Grouping uses the
 * folder name only, so folders with the same name in different places end up in one
 * PhotoDirectory. The directory order follows Hashtable iteration and is not defined; within each
 * directory, paths keep the query's newest-first order.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import entities.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class PhotoScanner {

    public static List<PhotoDirectory> getPhotoDirectories(Context context) {
        List<PhotoDirectory> directories = new ArrayList<>();
        Hashtable<String, PhotoDirectory> dirHt = new Hashtable<>();
        List<String> photoesPath = PhotoScanner.getImagePaths(context);
        if (photoesPath != null) {
            for (int i = 0; i < photoesPath.size(); i++) {
                // For a path like /sdcard/DCIM/Camera/a.jpg this gives Camera. A path with no
                // slash makes the index -1 and throws.
                String parent = getParentDirName(photoesPath.get(i));
                PhotoDirectory dir = null;
                if (dirHt.containsKey(parent)) {
                    dir = dirHt.get(parent);
                } else {
                    dir = new PhotoDirectory();
                    dir.setDirectory(parent);
                    dirHt.put(parent, dir);
                }
                ((List) dir.getPhotoes()).add(photoesPath.get(i));
            }
        }

        for (String key : (Set<String>) dirHt.keySet()) {
            directories.add(dirHt.get(key));
        }

        return directories;
    }


    private static String getParentDirName(String photoPath) {
        // 按/文件分割
        String[] parentPath = photoPath.split("/");
        if (parentPath != null) {
            return parentPath[parentPath.length - 2];
        }
        return null;
    }

    /**
     * 获取手机所有图片路径
     *
     * @param context context
     * @return 图片路径List
     */
    public static ArrayList<String> getImagePaths(Context context) {
        // 获取Uri
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The intent is built only to carry the external images content URI used in the query.
        Uri intentUri = intent.getData();

        // 初始化返回值
        ArrayList<String> imagePath = new ArrayList<String>();

        // 定义选取规则
        String[] projImage = {MediaStore.Images.Media.DATA};

        // 执行查询
        Cursor cursor = context.getContentResolver().query(intentUri, projImage, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        // 解析Cursor获取结果
        if (cursor != null) {
            // A null cursor leaves the list empty. Each DATA value is turned into an absolute path
            // before it is added.
            while (cursor.moveToNext()) {
                // 获取路径
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // 保存绝对路径到List
                imagePath.add(new File(path).getAbsolutePath());
            }
            cursor.close();
        }

        // 返回列表
        return imagePath;
    }
}
