package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Files whose names end in one of the suffixes; with none given, every file. Folders are left out.
 */
public class SuffixFilter implements FileFilter {

    private final String[] suffixes;

    public SuffixFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (name.endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return suffixes.length == 0;
    }
}
