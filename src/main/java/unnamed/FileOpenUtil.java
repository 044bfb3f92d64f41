package unnamed;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件的打开、复制、删除与压缩
 */
public class FileOpenUtil {

    /** the suffixes of each attachment type the attachment manager filters by */
    private static final String[][] TYPES = {
            {"doc", "doc", "docx", "wps"}, {"img", "jpg", "jpeg", "png", "bmp", "webp", "gif"},
            {"compress", "zip", "rar", "7z", "tar", "gz"}, {"video", "mp4", "avi", "mov", "mkv", "3gp", "wmv", "flv"},
            {"ppt", "ppt", "pptx"}, {"excel", "xls", "xlsx", "csv"}, {"pdf", "pdf"},
            {"audio", "mp3", "wav", "aac", "flac", "m4a", "amr", "ogg"}, {"txt", "txt", "log"}, {"html", "html", "htm"},
            {"psd", "psd"}, {"ai", "ai"}, {"svg", "svg"}, {"gif", "gif"}};

    /** The file type checks, under the name the callers use. */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * True when the path's suffix belongs to the type ("doc", "img", ... or "unknown" for none of them).
         */
        public boolean isTypeMatch(String path, String type) {
            String suffix = AddressNameUtil.getFileSuffix(path).toLowerCase(Locale.ROOT);
            boolean known = false;
            for (String[] row : TYPES) {
                for (int i = 1; i < row.length; i++) {
                    if (row[i].equals(suffix)) {
                        if (row[0].equals(type)) {
                            return true;
                        }
                        known = true;
                    }
                }
            }
            return "unknown".equals(type) && !known;
        }
    }

    /**
     * Opens a file in an app that shows its type (from the name when mimeType is null); tells the user when none
     * can.
     */
    public static void openFile(Context context, File file, String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            String suffix = AddressNameUtil.getFileSuffix(file.getName()).toLowerCase(Locale.ROOT);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType == null ? "*/*" : mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil2.show(context, "No app can open " + file.getName());
        }
    }

    /**
     * Copies the file into dir first, then opens the copy.
     */
    public static void openFile(Context context, File file, String mimeType, String dir) {
        File copy = new File(dir, file.getName());
        openFile(context, copyFile(file, copy) ? copy : file, mimeType);
    }

    /**
     * Same as the openFile that copies first.
     */
    public static void open(Context context, File file, String mimeType, String dir) {
        openFile(context, file, mimeType, dir);
    }

    /**
     * True when the app may read shared storage.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies a file, replacing what is there; false when it could not.
     */
    public static boolean copyFile(File from, File to) {
        to.getParentFile().mkdirs();
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a folder with all it holds into another.
     */
    public static void copyDirectory(String from, String to) throws IOException {
        File[] children = new File(from).listFiles();
        new File(to).mkdirs();
        if (children != null) {
            for (File child : children) {
                File target = new File(to, child.getName());
                if (child.isDirectory()) {
                    copyDirectory(child.getPath(), target.getPath());
                } else if (!copyFile(child, target)) {
                    throw new IOException("Could not copy " + child.getPath());
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Same as delete.
     */
    public static void deleteFile(File file) {
        delete(file);
    }

    /**
     * Same as delete.
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    /**
     * Same as delete.
     */
    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    /**
     * Zips a folder, or one file, into the zip file, whose folder is made.
     */
    public static void compress(String from, String zipPath) throws IOException {
        File source = new File(from);
        new File(zipPath).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            add(zip, source, source.getName());
        }
    }

    /**
     * Same as compress.
     */
    public static void zipFolder(String from, String zipPath) throws IOException {
        compress(from, zipPath);
    }

    private static void add(ZipOutputStream zip, File file, String name) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(zip, child, name + "/" + child.getName());
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zip);
        }
        zip.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
