/*
 * Lists LocalAISelectSub subjects in a RecyclerView with a selected or unselected icon beside each
 * subject text, and reports taps to a listener set through setSelectSubCallback. Selection is read
 * from each item's isSelect flag and never changed here. The caller updates the items and calls
 * setData to redraw all rows.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalAISelectSub;

import java.util.List;

/**
 * AI功能中选择主题的适配器
 */
public class EmailSubjectAdapter extends RecyclerView.Adapter<EmailSubjectAdapter.RecyclerHolder> {

    public Context context;
    public List<LocalAISelectSub> dataList;

    /**
     * Needs setSelectSubCallback before any tap, because the click handler calls it directly.
     */
    public OnSubjectItemClickListener callback;

    public EmailSubjectAdapter(Context context, List<LocalAISelectSub> data) {
        this.context = context;
        this.dataList = data;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ai_select_subject_item, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
        LocalAISelectSub item = dataList.get(position);
        holder.tv_select_email_sub.setText(item.getSubject());
        // Both icon states are set explicitly, so a recycled holder never shows the previous
        // subject's selection.
        if (item.isSelect()) {
            holder.iv_select_email_sub.setBackground(context.getDrawable(R.drawable.user_selected_all));
        } else {
            holder.iv_select_email_sub.setBackground(context.getDrawable(R.drawable.user_unselect));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bound item and its bind-time position, leaving all selection handling
                // to the listener.
                callback.onItemClick(item, position);
            }
        });
    }

    /**
     * 设置主题
     */
    public void setData(List<LocalAISelectSub> data) {
        // Keeps the given list reference rather than a copy, then redraws every row. Passing null
        // shows no rows, because getItemCount treats null as zero.
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public class RecyclerHolder extends RecyclerView.ViewHolder {

        private final TextView tv_select_email_sub;
        private final ImageView iv_select_email_sub;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            iv_select_email_sub = itemView.findViewById(R.id.iv_select_email_sub);
            tv_select_email_sub = itemView.findViewById(R.id.tv_select_email_sub);
        }

    }

    public void setSelectSubCallback(OnSubjectItemClickListener listener) {
        this.callback = listener;
    }

    public interface OnSubjectItemClickListener {
        void onItemClick(LocalAISelectSub subject, int pos);
    }
}
