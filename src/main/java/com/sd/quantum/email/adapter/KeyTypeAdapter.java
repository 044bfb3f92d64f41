/*
 * Lists key types in a RecyclerView, drawing each row as selected or not from its TypeItem flag
 * and reporting taps to a SelectCallback. The adapter never changes the selection itself. The
 * caller updates the items and passes them back through setTypes, which redraws every row.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.TypeItem;

import java.util.List;

public class KeyTypeAdapter extends RecyclerView.Adapter<KeyTypeAdapter.RecyclerHolder> {

    public Context context;
    public List<TypeItem> types;

    public KeyTypeAdapter(Context context, List<TypeItem> types) {
        this.context = context;
        this.types = types;
    }

    /**
     * Replaces the list reference and redraws all rows; null is allowed and shows no rows.
     */
    public void setTypes(List<TypeItem> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    public KeyTypeAdapter.SelectCallback selectCallback;

    public void setSelectCallback(KeyTypeAdapter.SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public interface SelectCallback {
        void onTypeSelected(TypeItem typeItem, int position);
    }

    @Override
    public KeyTypeAdapter.RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(context).inflate(R.layout.key_type_item, parent, false);
        KeyTypeAdapter.RecyclerHolder recyclerHolder = new KeyTypeAdapter.RecyclerHolder(holderView);
        return recyclerHolder;
    }

    /**
     * Row style comes only from isSelected. A selected item gets the theme-blue text, the check
     * icon and the selected border. Any other item gets the plain colours and hides the icon with
     * GONE, so the icon takes no space.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(KeyTypeAdapter.RecyclerHolder holder, int position) {
        TypeItem typeItem = types.get(position);
        boolean selected = typeItem.isSelected();
        holder.tv_type_name.setText(typeItem.getName());
        if (selected) {
            holder.tv_type_name.setTextColor(context.getColor(R.color.blue_theme_color));
            holder.iv_key_type_selected.setVisibility(View.VISIBLE);
            holder.ll_key_type_item.setBackground(context.getDrawable(R.drawable.key_type_selected_bg_border));
        } else {
            holder.tv_type_name.setTextColor(context.getColor(R.color.revocation_key_left_button_text));
            holder.iv_key_type_selected.setVisibility(View.GONE);
            holder.ll_key_type_item.setBackground(context.getDrawable(R.drawable.key_type_bg_border));
        }
        // The listener captures the position from this bind, which the lint suppression above
        // allows.
        holder.ll_key_type_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCallback.onTypeSelected(typeItem, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (types == null) {
            return 0;
        }
        return types.size();
    }

    /**
     * Holds the row's border layout, check icon and name text, each looked up once when the holder
     * is created.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_key_type_item;
        private final ImageView iv_key_type_selected;
        private final TextView tv_type_name;


        private RecyclerHolder(View itemView) {
            super(itemView);
            ll_key_type_item = itemView.findViewById(R.id.ll_key_type_item);
            iv_key_type_selected = itemView.findViewById(R.id.iv_key_type_selected);
            tv_type_name = itemView.findViewById(R.id.tv_type_name);
        }
    }
}
