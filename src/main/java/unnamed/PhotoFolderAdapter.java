/*
 * Lists photo folders as rows that show the folder name and the number of photos it holds, with no
 * image or head text.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The device's photo folders, with how many photos each holds.
 */
public class PhotoFolderAdapter extends SimpleListAdapter<PhotoFolder> {

    public PhotoFolderAdapter(Context context, List<PhotoFolder> folders) {
        super(context, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoFolder folder = items.get(position);
        // The count is the size of the folder's whole photo list, not selectCount.
        return row(convertView, null, null, folder.name, String.valueOf(folder.getPhotoList().size()));
    }
}
