/*
 * One shared instance holds the files picked for a mail, which FilePickerActivity fills and
 * clears. It also holds a fixed table of file kinds, which FileUtils.getFileType uses to match a
 * path.
 */
package com.sd.quantum.email.filepicker;

import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.filepicker.model.FileType;
import com.sd.quantum.email.gdmy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files picked for a mail, shared by the screens that pick and send them, and the kinds of file known.
 */
public class PickerManager {

    private static final PickerManager INSTANCE = new PickerManager();

    /**
     * Callers clear this list themselves, as FilePickerActivity does when a plain mail's picks are
     * too large.
     */
    public ArrayList<FileEntity> selectedFiles = new ArrayList<>();

    /**
     * Arrays.asList gives a fixed-size list, so a new kind must be added here in the table.
     */
    public final List<FileType> fileTypes = Arrays.asList(
            new FileType("IMG", R.drawable.file_picker_def, "jpg", "jpeg", "png", "gif", "bmp", "webp"),
            new FileType("DOC", R.drawable.file_picker_word, "doc", "docx"),
            new FileType("XLS", R.drawable.file_picker_excle, "xls", "xlsx"),
            new FileType("PPT", R.drawable.file_picker_ppt, "ppt", "pptx"),
            new FileType("PDF", R.drawable.file_picker_pdf, "pdf"),
            new FileType("TXT", R.drawable.file_picker_txt, "txt"));

    public static PickerManager getInstance() {
        return INSTANCE;
    }
}
