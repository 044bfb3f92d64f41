/*
 * Builds attachment-manager rows by reusing or inflating item_attachment_manage and filling it
 * from the AttachmentItem at that position in the shared items list. FileUtils.getFileTypeIcon
 * chooses the type icon. When it returns -1, Glide loads the file itself, with the default picker
 * icon on error.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.AttachmentItem;

import java.util.List;

/**
 * The attachment manager's rows: the file's type icon (its picture for an image), its name, and the sender and
 * time of its mail.
 */
public class AttachmentAdapter extends SimpleListAdapter<AttachmentItem> {

    public AttachmentAdapter(Context context, List<AttachmentItem> attachments) {
        super(context, attachments);
    }

    /**
     * Same as setData.
     */
    public void setValues(List<AttachmentItem> attachments) {
        // Only the list reference is swapped, and no change notification is sent here.
        items = attachments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, and each one is set again below, so nothing from a
        // previous attachment stays visible.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_attachment_manage, parent, false);
        AttachmentItem item = items.get(position);
        ImageView type = row.findViewById(R.id.iv_attachment_type);
        int icon = FileUtils.getFileTypeIcon(item.name);
        // -1 means there is no fixed icon for the type (the image case), so the file at item.path
        // is shown as its own picture.
        if (icon == -1) {
            Glide.with(context).load(item.path).error(R.drawable.file_picker_def).into(type);
        } else {
            type.setImageResource(icon);
        }
        ((TextView) row.findViewById(R.id.tv_attachment_name)).setText(item.name);
        ((TextView) row.findViewById(R.id.tv_attachment_info)).setText(item.msg_sender + "  " + item.msg_time);
        return row;
    }
}
