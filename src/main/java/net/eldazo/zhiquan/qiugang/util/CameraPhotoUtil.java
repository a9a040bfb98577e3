/*
 * Builds a file Uri for a new camera photo inside a ZhiQuan folder under the shared Pictures
 * directory, creating that folder first. The caller gets null when the folder cannot be made.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @类名：CameraPhotoUtil
 * @功能描述：为拍照生成保存图片的文件地址
 */
public class CameraPhotoUtil {

    /**
     * 创建一个保存图片的文件，目录创建失败时返回null
     */
    public static Uri getOutputMediaFileUri() {

        // 使用公共的"Pictures"目录保存文件
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "ZhiQuan");
        // 若文件夹不存在则创建
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("ZhiQuan", "failed to create directory");
                return null;
            }
        }
        // 创建一个文件名为以时间区别的文件
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names are stamped to the second, so two calls within the same second return the same
        // Uri.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        // Only a path is built; no file is created here.
        return Uri.fromFile(mediaFile);
    }
}
