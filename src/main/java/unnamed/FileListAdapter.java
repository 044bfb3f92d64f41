/*
 * Shows each file entity as a list row with its name and size; formatFileSize drops trailing
 * zeros, so 1536 bytes shows as "1.5 KB" and 1024 bytes as "1 KB".
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.email.filepicker.model.FileEntity;

import java.util.List;

/**
 * Files with their names and sizes.
 */
public class FileListAdapter extends SimpleListAdapter<FileEntity> {

    public FileListAdapter(Context context, List<FileEntity> files) {
        super(context, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntity file = items.get(position);
        return row(convertView, null, null, file.getName(), FileUtils.formatFileSize(file.getSize()));
    }
}
