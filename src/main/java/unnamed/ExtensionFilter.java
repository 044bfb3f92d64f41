package unnamed;

import java.io.File;

/**
 * Folders, to walk into, and the files SuffixFilter takes; hidden entries are left out.
 */
public class ExtensionFilter extends SuffixFilter {

    public ExtensionFilter(String[] extensions) {
        super(extensions);
    }

    @Override
    public boolean accept(File file) {
        return !file.isHidden() && (file.isDirectory() || super.accept(file));
    }
}
