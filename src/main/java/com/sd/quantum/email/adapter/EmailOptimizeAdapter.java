/*
 * Shows LocalAISelectSub entries as text options in a RecyclerView, styled by each item's isSelect
 * flag, and forwards taps to a listener set with setOPCallback. The adapter never changes
 * selection itself. The listener's owner updates the items and passes them back through setData,
 * which redraws every row.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalAISelectSub;

import java.util.List;

public class EmailOptimizeAdapter extends RecyclerView.Adapter<EmailOptimizeAdapter.RecyclerHolder> {

    public Context context;
    public List<LocalAISelectSub> dataList;

    /**
     * Must be set before any row is tapped, since the click handler calls it without a null check.
     */
    public OnOpItemClickListener callback;

    public EmailOptimizeAdapter(Context context, List<LocalAISelectSub> data) {
        this.context = context;
        this.dataList = data;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ai_optimize_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
        // A selected item gets a blue background with white text, and others a white background
        // with a grey border. Both branches set background and color, so recycled holders keep no
        // stale styling.
        LocalAISelectSub item = dataList.get(position);
        holder.tv_op_text.setText(item.getSubject());
        if (item.isSelect()) {
            holder.tv_op_text.setBackground(context.getDrawable(R.drawable.text_bg_blue));
            holder.tv_op_text.setTextColor(context.getColor(R.color.white));
        } else {
            holder.tv_op_text.setBackground(context.getDrawable(R.drawable.text_bg_white_grey_border));
            holder.tv_op_text.setTextColor(context.getColor(R.color.revocation_key_left_button_text));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item and the position captured when this row was bound.
                callback.onItemClick(item, position);
            }
        });
    }

    /**
     * 设置主题
     */
    public void setData(List<LocalAISelectSub> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {

        private final TextView tv_op_text;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            tv_op_text = itemView.findViewById(R.id.tv_op_text);
        }
    }


    public void setOPCallback(OnOpItemClickListener listener) {
        this.callback = listener;
    }

    public interface OnOpItemClickListener {
        void onItemClick(LocalAISelectSub subject, int pos);
    }
}
