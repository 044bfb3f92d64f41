/*
 * Shows the stored keyword entries in a RecyclerView, each with edit and delete icons. Taps on
 * those icons are passed, with the row position and the entry, to callbacks the caller sets. The
 * adapter only displays and forwards; any change to the data comes back through setKeywords, which
 * redraws all rows.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.KeywordList;

import java.util.List;

import unnamed.LanguageUtil;

public class KeywordListAdapter extends RecyclerView.Adapter<KeywordListAdapter.RecyclerHolder> {
    public List<KeywordList> keywords;
    public Context context;

    public KeywordListAdapter(Context context, List<KeywordList> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(context).inflate(R.layout.keyword_item, parent, false);
        KeywordListAdapter.RecyclerHolder recyclerHolder = new KeywordListAdapter.RecyclerHolder(holderView);
        return recyclerHolder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(KeywordListAdapter.RecyclerHolder holder, int position) {
        KeywordList keywordList = keywords.get(position);
        String name = keywordList.getName();
        // The English name is used only when the app language is English and the entry's nameType
        // is "1". For example, an entry with nameType "0" shows its name in every language.
        // Putting the literal first keeps a null nameType from throwing.
        if (LanguageUtil.isEnglish(context) && "1".equals(keywordList.getNameType())) {
            //英文状态下并且nameType为1
            holder.tv_keyword_name.setText(keywordList.getNameEn());
        } else {
            holder.tv_keyword_name.setText(name);
        }
        // Both listeners call their callback with no null check, so setEditCallback and
        // setDeleteCallback must be called before the user can tap a row.
        holder.iv_keyword_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.onEdit(position, keywordList);
            }
        });
        holder.iv_keyword_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCallback.onDelete(position, keywordList);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (keywords != null) {
            return keywords.size();
        }
        return 0;
    }

    /**
     * Replaces the list reference and redraws every row; null is allowed and shows no rows.
     */
    public void setKeywords(List<KeywordList> keywords) {
        this.keywords = keywords;
        notifyDataSetChanged();
    }

    public EditCallback editCallback;
    public DeleteCallback deleteCallback;

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public void setEditCallback(EditCallback editCallback) {
        this.editCallback = editCallback;
    }

    public interface DeleteCallback {
        void onDelete(int position, KeywordList keywordList);
    }

    public interface EditCallback {
        void onEdit(int position, KeywordList keywordList);
    }

    /**
     * Holds the name text and the two icons, each found once per created holder.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        private final TextView tv_keyword_name;
        private final ImageView iv_keyword_edit;
        private final ImageView iv_keyword_delete;

        private RecyclerHolder(View itemView) {
            super(itemView);
            tv_keyword_name = itemView.findViewById(R.id.tv_keyword_name);
            iv_keyword_edit = itemView.findViewById(R.id.iv_keyword_edit);
            iv_keyword_delete = itemView.findViewById(R.id.iv_keyword_delete);
        }
    }
}
