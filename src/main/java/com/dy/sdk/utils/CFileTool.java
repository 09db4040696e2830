/*
 * File helpers. Path classification and text reads are handed to other classes. The rest opens a
 * Uri in another app, builds save paths under app-specific external directories, appends text,
 * unzips, deletes recursively and reads whole streams. The path builders create their directory as
 * a side effect before returning the path, and getKuxiaoExtraPath relies on H.CTX.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.cny.awf.net.http.H;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具
 */
public class CFileTool {

    /**
     * 1 无目录的文件名，2 本地文件，3 网络地址，其他 0（同 com.dy.photopicker.util.CFileTool）
     */
    public static int getPathType(String path) {
        return com.dy.photopicker.util.CFileTool.getPathType(path);
    }

    /**
     * 用其他应用打开文件
     */
    public static void openFile(Context context, Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the viewer. If no installed app handles the
        // mime type, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, mime);
        context.startActivity(intent);
    }

    /**
     * 下载文件保存的路径：外部存储的应用目录 kuxiao 下，以 name 为文件名
     */
    public static String getKuxiaoExtraPath(String name) {
        File dir = H.CTX.getExternalFilesDir("kuxiao");
        // The result is ignored. mkdirs also returns false when the directory already exists.
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /**
     * 新的图片保存路径，name 为 null 时以当前时间命名
     */
    public static String getNewSaveLocalPath(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        if (name == null) {
            // For example, a call at 1700000000000 ms gives "1700000000000.jpg". Two calls in the
            // same millisecond get the same name.
            name = System.currentTimeMillis() + ".jpg";
        }
        return new File(dir, name).getPath();
    }

    public static void saveTxtToFile(String txt, String path) {
        CVideoRecordUtil.saveTxtToFile(txt, path);
    }

    public static String getTxtFileContent(String path) {
        return CVideoRecordUtil.getTxtFileContent(path);
    }

    /**
     * 追加写入文本
     */
    public static void writeFile(File file, String txt) {
        try {
            file.getParentFile().mkdirs();
            // true opens in append mode, so repeated calls add to the end instead of replacing the
            // content.
            FileOutputStream fos = new FileOutputStream(file, true);
            // Encoded as UTF-8 whatever the platform default is.
            fos.write(txt.getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文本，文件不存在时为 ""
     */
    public static String readFile(File file) {
        return CVideoRecordUtil.getTxtFileContent(file.getPath());
    }

    /**
     * 解压 zip 到 folder
     */
    public static void upZipFile(File zip, String folder) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names may contain subdirectories, such as "a/b.txt", which are resolved
                // relative to folder.
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // The parent is created first because a file entry can come before its directory
                // entry, or without one.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            }
        } finally {
            // The ZipFile is closed even if extraction throws.
            zipFile.close();
        }
    }

    /**
     * 删除文件，目录连同其内容
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because a directory must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so a failed delete is silent.
        file.delete();
    }

    public static InputStream loadFileFromAsset(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    /**
     * 读完并关闭流，按 UTF-8
     */
    public static String readString(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        is.close();
        // All bytes are buffered before decoding, so a multi-byte character split across two reads
        // still decodes correctly.
        return bos.toString("UTF-8");
    }
}
