package unnamed;

import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.filepicker.model.FileType;
import com.sd.quantum.email.gdmy.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件列表、大小与类型图标
 */
public class FileUtils {

    /**
     * The entries of a folder that the filter takes, by name, as file entities; none for a missing folder.
     */
    public static List<FileEntity> listFiles(String dir, FileFilter filter) {
        List<FileEntity> list = new ArrayList<>();
        File[] files = new File(dir).listFiles(filter);
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                list.add(new FileEntity().setName(file.getName()).setPath(file.getPath()).setSize(file.length()));
            }
        }
        return list;
    }

    /**
     * A byte count in B, KB, MB or GB, with up to two decimals.
     */
    public static String formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", size).replaceAll("\\.?0+$", "");
        return number + " " + units[unit];
    }

    /**
     * Same as formatFileSize.
     */
    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    /**
     * The icon of a file by its suffix, or -1 for an image, which shows itself.
     */
    public static int getFileTypeIcon(String fileName) {
        if (fileName != null && ImageFileUtil.isImageFile(fileName)) {
            return -1;
        }
        switch (AddressNameUtil.getFileSuffix(fileName).toLowerCase(Locale.ROOT)) {
            case "ppt":
            case "pptx":
                return R.drawable.file_picker_ppt;
            case "doc":
            case "docx":
                return R.drawable.file_picker_word;
            case "xls":
            case "xlsx":
                return R.drawable.file_picker_excle;
            case "pdf":
                return R.drawable.file_picker_pdf;
            case "txt":
                return R.drawable.file_picker_txt;
            default:
                return R.drawable.file_picker_def;
        }
    }

    /**
     * The kind among these that the path's suffix belongs to, or null.
     */
    public static FileType getFileType(List<FileType> types, String path) {
        for (FileType type : types) {
            if (type.matches(path)) {
                return type;
            }
        }
        return null;
    }
}
