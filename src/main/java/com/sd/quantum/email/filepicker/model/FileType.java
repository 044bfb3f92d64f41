package com.sd.quantum.email.filepicker.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * A kind of file the picker knows: its name ("IMG", "DOC"...), its icon and the suffixes of its files.
 */
public class FileType implements Serializable {

    private final String typeName;
    private final int iconId;
    private final String[] suffixes;

    public FileType(String typeName, int iconId, String... suffixes) {
        this.typeName = typeName;
        this.iconId = iconId;
        this.suffixes = suffixes;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * True when the path ends in one of the suffixes, in any case.
     */
    public boolean matches(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith("." + suffix)) {
                return true;
            }
        }
        return false;
    }
}
