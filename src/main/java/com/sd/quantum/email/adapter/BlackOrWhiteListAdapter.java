/*
 * Binds a list of LocalBlackAndWhiteList entries to RecyclerView rows that show a nickname, an
 * address and a round head tile built from the address. One adapter-wide selectMode flag switches
 * every row between a normal look and a selection look with checkbox and tint. A long press turns
 * the flag on and forwards the entry to the long-click listener; setItemsWithSelectMode lets the
 * host set the flag together with new data. The host swaps data through setItems or updateItemAt,
 * which notify the RecyclerView. Both listeners must be registered before rows are tapped, because
 * the row handlers call them directly.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.contact.CharacterParser;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.table.LocalBlackAndWhiteList;
import com.sd.quantum.email.widget.CheckBox;

import java.util.List;

import unnamed.AddressNameUtil;

/**
 * 黑白名单适配器
 */
public class BlackOrWhiteListAdapter extends RecyclerView.Adapter<BlackOrWhiteListAdapter.RecyclerHolder> {
    public List<LocalBlackAndWhiteList> items;
    public Context context;
    public OnItemClickListener onItemClickListener = null;
    public OnItemLongClickListener onItemLongClickListener = null;

    /**
     * Shared by all rows and read only during binding, so changing it affects the screen only
     * after the host triggers a rebind, for example through setItemsWithSelectMode or setItems.
     */
    public boolean selectMode = false;
    /**
     * ARGB color int: alpha 0x22 (34 of 255, about 13 percent opacity) over pure red, giving
     * selected rows a light red tint.
     */
    public int selectedBackgroundColor = 0x22ff0000;


    public BlackOrWhiteListAdapter(Context context, List<LocalBlackAndWhiteList> items) {
        this.context = context;
        this.items = items;
    }


    public class RecyclerHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rl_head;
        private final TextView tv_item_head;
        private final CheckBox cb_item_select;
        private final View v_black_bottom_line;
        private final TextView tv_black_mail_nickname;
        private final TextView tv_black_mail_address;

        private RecyclerHolder(View itemView) {
            super(itemView);
            rl_head = itemView.findViewById(R.id.rl_head);
            tv_item_head = itemView.findViewById(R.id.tv_item_head);
            cb_item_select = itemView.findViewById(R.id.cb_item_select);
            v_black_bottom_line = itemView.findViewById(R.id.v_black_bottom_line);
            tv_black_mail_nickname = itemView.findViewById(R.id.tv_black_mail_nickname);
            tv_black_mail_address = itemView.findViewById(R.id.tv_black_mail_address);
        }

    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        LocalBlackAndWhiteList blackOrWhiteList = items.get(position);
        String address = blackOrWhiteList.getAddress();
        holder.tv_black_mail_nickname.setText(blackOrWhiteList.getNickName());
        holder.tv_black_mail_address.setText(blackOrWhiteList.getAddress());

        // Rows are recycled, so both branches set background, checkbox visibility and head scale;
        // otherwise a row reused after selection mode ends would keep its tint or its 0.8 scale.
        if (selectMode) {
            holder.cb_item_select.setVisibility(View.VISIBLE);
            holder.tv_item_head.setScaleX(0.8f);
            holder.tv_item_head.setScaleY(0.8f);
            if (blackOrWhiteList.isSelect()) {
                holder.itemView.setBackgroundColor(selectedBackgroundColor);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
            holder.cb_item_select.setChecked(blackOrWhiteList.isSelect());
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.cb_item_select.setVisibility(View.GONE);
            holder.tv_item_head.setScaleX(1.0f);
            holder.tv_item_head.setScaleY(1.0f);
        }

        // The head text comes from the decoded address, not from getNickName, while the sort
        // letter of the address picks the tile drawable; when no drawable is returned, the
        // recycled row keeps its previous background.
        String nickName = AddressNameUtil.getHeadText(PartUtil.decodeNickName(address));
        String sort = CharacterParser.getSortLetter(blackOrWhiteList.getAddress());
        Drawable drawable = AddressNameUtil.getHeadDrawable(context, sort);
        if (drawable != null) holder.tv_item_head.setBackground(drawable);
        holder.tv_item_head.setText(nickName);


        // Both handlers capture the position and entry from this bind, so they report where the
        // row was when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position, blackOrWhiteList);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag is set before the listener runs, so a listener that refreshes the list
                // already binds rows in selection mode; returning true consumes the long press so
                // the click handler does not also fire.
                selectMode = true;
                onItemLongClickListener.onItemLongClick(position, blackOrWhiteList);
                return true;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewInflate = LayoutInflater.from(context).inflate(R.layout.black_white_item, parent, false);
        return new RecyclerHolder(viewInflate);
    }

    /**
     * Replaces the whole list but redraws only the row at index, so the new list must differ from
     * the old one at that index alone.
     */
    public void updateItemAt(List<LocalBlackAndWhiteList> data, int index) {
        this.items = data;
        notifyItemChanged(index);
    }

    public void setItems(List<LocalBlackAndWhiteList> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    /**
     * Sets the mode before notifying, so the full rebind draws every row with the new mode.
     */
    public void setItemsWithSelectMode(List<LocalBlackAndWhiteList> data, boolean select) {
        this.selectMode = select;
        this.items = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, LocalBlackAndWhiteList blackOrWhiteList);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, LocalBlackAndWhiteList blackOrWhiteList);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no row is bound.
        return items != null ? items.size() : 0;
    }
}
