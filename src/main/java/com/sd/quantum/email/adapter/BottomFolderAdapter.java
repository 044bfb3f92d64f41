/*
 * Feeds FolderItem entries to an AdapterView list in which each row shows only the folder's
 * chName. getView reuses convertView and keeps a FolderViewHolder in its tag, so the view lookup
 * runs only when a new row is inflated. The list from the constructor is read directly on every
 * call, and item ids are plain positions.
 */
package com.sd.quantum.email.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.FolderItem;

import java.util.List;

public class BottomFolderAdapter extends BaseAdapter {

    private static  String TAG = "MsgAdapter";
    private List<FolderItem> mList;
    private Context mContext;

    public BottomFolderAdapter(Context context, List<FolderItem> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not follow an item when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        View view;
        final FolderItem item = mList.get(position);
        // Inflating with a null parent means the root layout params from the XML are not applied
        // to the row.
        if (convertView == null) {
            holder = new FolderViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_other_folder, null);
            holder.folderName = view.findViewById(R.id.folder_name);
            ImageView ivFolderIcon = view.findViewById(R.id.folder_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FolderViewHolder) convertView.getTag();
        }

        holder.folderName.setText(item.chName);
        return view;
    }


    public static class FolderViewHolder {
        public TextView folderName;
    }

    /**
     * Returns the same default menu drawable whatever chName is passed.
     */
    private Drawable getFolderIconByChName(String chName) {

        return mContext.getDrawable(R.drawable.menu_msg_default);
    }

}
