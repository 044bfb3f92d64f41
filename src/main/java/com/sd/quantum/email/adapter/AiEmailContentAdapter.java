/*
 * Binds each AIChatListBean to an item_ai_email_content row: the question, an editable answer, and
 * buttons chosen by the loading state. Typing in the answer writes back into the bean, so the list
 * the owner passed in holds the edits. Button taps go to whichever callbacks the owner has set,
 * and any callback left null is skipped. The refresh methods replace the list reference, then
 * redraw either everything or one row.
 */
package com.sd.quantum.email.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.gdmy.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SimpleTextWatcher;

/**
 * The AI writer's conversation: each request with its answer, which the user may edit. While an answer loads
 * (loading 0, or 1 while it streams) the row offers to stop; once done (loading 2) it offers to use, refine or
 * redo it.
 */
public class AiEmailContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ApplyCallback {
        void onApply(String content, AIChatListBean item);
    }

    public interface OptimizedCallback {
        void onOptimized(AIChatListBean item, int position);
    }

    public interface RegenerateCallback {
        void onRegenerate(AIChatListBean item, int position);
    }

    /**
     * The stop button always passes true.
     */
    public interface StopGenerationCallback {
        void onStopGeneration(Boolean stop);
    }

    protected final Context context;
    protected List<AIChatListBean> chatList;
    private ApplyCallback applyCallback;
    private OptimizedCallback optimizedCallback;
    private RegenerateCallback regenerateCallback;
    private StopGenerationCallback stopGenerationCallback;

    public AiEmailContentAdapter(Context context, List<AIChatListBean> chatList) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount works before the first refresh.
        this.chatList = chatList == null ? new ArrayList<>() : chatList;
    }

    public void setApplyCallback(ApplyCallback callback) {
        applyCallback = callback;
    }

    public void setOptimizedCallback(OptimizedCallback callback) {
        optimizedCallback = callback;
    }

    public void setRegenerateCallback(RegenerateCallback callback) {
        regenerateCallback = callback;
    }

    public void setStopGenerationCallback(StopGenerationCallback callback) {
        stopGenerationCallback = callback;
    }

    public void refreshData(List<AIChatListBean> list) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes show only
        // after a notify.
        chatList = list;
        notifyDataSetChanged();
    }

    /**
     * The list, with only the row at position redrawn.
     */
    public void refreshData(List<AIChatListBean> list, int position) {
        chatList = list;
        // Only the row at position is rebound; any other change in the new list stays unseen until
        // a full refresh.
        notifyItemChanged(position);
    }

    /**
     * Same as refreshData.
     */
    public void setChatList(List<AIChatListBean> list) {
        refreshData(list);
    }

    public void refreshItem(List<AIChatListBean> list, int position) {
        chatList = list;
        notifyItemChanged(position);
    }

    /**
     * Same as refreshItem.
     */
    public void updateItem(List<AIChatListBean> list, int position) {
        refreshItem(list, position);
    }

    /**
     * Same as refreshItem.
     */
    public void updateChatItem(List<AIChatListBean> list, int position) {
        refreshItem(list, position);
    }

    /**
     * Stops every answer that is still being shown as it comes in.
     */
    public void stopPlayback(int position) {
        // position is not used; the play flag is cleared on every item and all rows are redrawn.
        for (AIChatListBean item : chatList) {
            item.setPlay(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Same as stopPlayback.
     */
    public void stopPlay(int position) {
        stopPlayback(position);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty subclass; each bind looks its views
        // up by id.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ai_email_content, parent, false)) {
        };
    }

    /**
     * Hands the edited answer to the apply callback.
     */
    protected void apply(String content, AIChatListBean item, int position) {
        if (applyCallback != null) {
            applyCallback.onApply(content, item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AIChatListBean item = chatList.get(position);
        View row = holder.itemView;
        // With no subject, only the keyword is shown; otherwise subject and keyword are joined by
        // two spaces, e.g. "Invite" and "formal" give "Invite  formal".
        String question = TextUtils.isEmpty(item.getSubject()) ? item.getKeyword() : item.getSubject() + "  " + item.getKeyword();
        ((TextView) row.findViewById(R.id.tv_ai_question)).setText(question);
        EditText result = row.findViewById(R.id.et_ai_result);
        // A recycled row's EditText still has the watcher of the item it showed before. Removing
        // it first stops the setText below from writing this item's text into that earlier bean.
        Object oldWatcher = result.getTag();
        if (oldWatcher instanceof TextWatcher) result.removeTextChangedListener((TextWatcher) oldWatcher);
        // Set before the new watcher is added, so binding does not write the text back into the
        // same item.
        result.setText(item.getResultContent());
        TextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                item.setResultContent(s.toString());
            }
        };
        result.addTextChangedListener(watcher);
        // The tag keeps the watcher so the next bind of this view can remove it.
        result.setTag(watcher);
        // Any loading value other than 2 counts as still loading and shows the spinner and the
        // stop button.
        boolean done = item.getLoading() == 2;
        row.findViewById(R.id.pb_ai_loading).setVisibility(done ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.tv_ai_stop).setVisibility(done ? View.GONE : View.VISIBLE);
        for (int id : new int[]{R.id.tv_ai_apply, R.id.tv_ai_optimize, R.id.tv_ai_regenerate}) {
            row.findViewById(id).setVisibility(done ? View.VISIBLE : View.GONE);
        }
        // Listeners are set again on every bind, since recycled rows keep the ones from their
        // earlier item.
        row.findViewById(R.id.tv_ai_stop).setOnClickListener(v -> {
            if (stopGenerationCallback != null) stopGenerationCallback.onStopGeneration(true);
        });
        // getAdapterPosition gives the row's current place, which can differ from the bound
        // position after inserts, and is -1 while the row is being removed.
        row.findViewById(R.id.tv_ai_apply).setOnClickListener(v -> apply(result.getText().toString(), item, holder.getAdapterPosition()));
        row.findViewById(R.id.tv_ai_optimize).setOnClickListener(v -> {
            if (optimizedCallback != null) optimizedCallback.onOptimized(item, holder.getAdapterPosition());
        });
        row.findViewById(R.id.tv_ai_regenerate).setOnClickListener(v -> {
            if (regenerateCallback != null) regenerateCallback.onRegenerate(item, holder.getAdapterPosition());
        });
    }
}
