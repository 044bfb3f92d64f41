/*
 * Backs a list of mail messages, binding each MsgItem into a swipeable row. Tapping the row body
 * opens the message, and the swipe menu deletes it, toggles its read state or toggles its star.
 * Each row action calls MessageOperator with the adapter's main-thread handler, the row's
 * SwipeMenuLayout and the position. Replies come back as Messages that handler turns into an
 * animated row removal, a toast or a finished star change. A star click parks the item in
 * pendingStars until its reply arrives, while a read toggle updates local data and the item at
 * once. The list passed to the constructor or setMsgList is kept by reference, not copied.
 */
package com.sd.quantum.email.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.quantum.email.activity.ReadOnlyActivity;
import com.sd.quantum.email.activity.WatchActivity;
import com.sd.quantum.email.event.MsgStarEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.swipe.SwipeMenuLayout;
import com.sd.quantum.email.widget.SignKeyWordTextView;
import com.sd.quantum.email.widget.Star;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressNameUtil;
import unnamed.AppConfig;
import unnamed.DateUtil;
import unnamed.FolderUtils;
import unnamed.LocalDataHelper;
import unnamed.ThemeColorUtil;
import unnamed.ToastUtil;

public class ToFromMsgAdapter extends BaseAdapter {
    private static String TAG = "SimpleMsgAdapter";
    /**
     * The handler reacts only to these what codes; a Message with any other code is ignored.
     */
    private static final int MSG_REMOVE_ITEM = 1;
    private static final int MSG_SHOW_TOAST = 2;
    private static final int MSG_SHOW_TOAST_RECORD_PROOF = 4;
    private static final int MSG_UPDATE_STAR_ITEM = 5;
    private static final int MSG_SHOW_TOAST_DEL_PROOF = 6;
    /**
     * Background painted on a row while it collapses after a delete; it is reset to 0
     * (transparent) when the animation ends.
     */
    private final int deleteColor = 0xFFF76E6B;
    private Context mContext;
    private List<MsgItem> mList = new ArrayList<>();

    /**
     * Keyed by the list position at click time and holding the item whose star request is in
     * flight. A second star click on the same position before the reply arrives replaces the
     * entry.
     */
    private final SparseArray<MsgItem> pendingStars = new SparseArray<>();
    private int mTextColor = 0xFF333333;
    /**
     * Text highlighted in the nickname, subject and summary views on every bind; the empty default
     * is passed through as is.
     */
    private String keyword = "";
    /**
     * The default value is replaced in the constructor by the color read from ThemeColorUtil.
     */
    private int themeColor = 0xFFD7211E;
    /**
     * Bound to the main looper so replies handed to MessageOperator are handled on the UI thread,
     * where touching views and calling notifyDataSetChanged is allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REMOVE_ITEM) {
                // For MSG_REMOVE_ITEM, obj carries the row's SwipeMenuLayout, tagged with the item
                // that was deleted.
                final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) msg.obj;
                // The item is read back from the tag rather than found by position, because the
                // list can shift between the click and the reply. For example, position 3 may hold
                // a different item once an earlier row has been removed.
                final Object removedItem = swipeLayout.getTag(R.id.message_wrapper);
                // The list is only changed in onAnimationEnd, so the row shrinks visibly before
                // the data set is refreshed.
                collapseView(swipeLayout, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        swipeLayout.setBackgroundColor(deleteColor);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Resetting the color matters because this row view is recycled for other
                        // items.
                        swipeLayout.setBackgroundColor(0);
                        // remove(Object) drops the first element equal to the tagged item; if none
                        // matches, the list is unchanged.
                        mList.remove(removedItem);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else if (msg.what == MSG_SHOW_TOAST) {
                // This code and the two other toast codes all expect msg.obj to be a String; any
                // other type throws ClassCastException in the cast.
                ToastUtil.show((String) msg.obj);
            } else if (msg.what == MSG_SHOW_TOAST_RECORD_PROOF) {
                ToastUtil.show((String) msg.obj);
            } else if (msg.what == MSG_UPDATE_STAR_ITEM) {
                MsgStarEvent event = (MsgStarEvent) msg.obj;
                // For MSG_UPDATE_STAR_ITEM, event.position finds the item starred at that position.
                // Starring changes the list only here, never in the click handler.
                MsgItem starItem = pendingStars.get(event.position);
                // The entry is removed even when no item is found, so replies for positions that
                // were never registered leave nothing behind.
                pendingStars.remove(event.position);
                if (starItem != null) {
                    // The star state is set to the value the event reports, not flipped, so the
                    // row shows the result carried by the reply.
                    starItem.setStared(event.stared);
                }
                notifyDataSetChanged();
            } else if (msg.what == MSG_SHOW_TOAST_DEL_PROOF) {
                ToastUtil.show((String) msg.obj);
            }
        }
    };

    public ToFromMsgAdapter(Context context, List<MsgItem> list) {
        mContext = context;
        themeColor = ThemeColorUtil.getThemeColor(context);
        // A null list becomes an empty one so that getCount and getView never see null.
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
    }

    /**
     * Thin wrapper that forwards a delete to MessageOperator with this adapter's handler, which
     * later receives the result.
     */
    private void deleteMsg(long uid, int position, SwipeMenuLayout swipeLayout, String folderName) {
        MessageOperator.deleteMsg(folderName, uid, position, swipeLayout, handler);
    }

    /**
     * Shrinks the view's height linearly from its measured height to 0 over 300 ms. For example,
     * with an origin of 120 px at interpolatedTime 0.25, the height becomes 120 - 30 = 90. On the
     * final frame the original height is restored, so a recycled view is not left at height 0.
     */
    public static void collapseView(final View view, Animation.AnimationListener listener) {
        final int originHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that this animation changes layout bounds,
                // since it edits the layout height each frame.
                return true;
            }

            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1f) {
                    view.getLayoutParams().height = originHeight;
                } else {
                    view.getLayoutParams().height = originHeight - (int) (originHeight * interpolatedTime);
                }
                // requestLayout is needed because changing LayoutParams.height alone does not
                // trigger a new measure pass.
                view.requestLayout();
            }
        };
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * A null or empty argument leaves a fresh empty list; otherwise the caller's list is stored by
     * reference.
     */
    public void setMsgList(List<MsgItem> list) {
        mList = new ArrayList<>();
        if (list == null || list.size() == 0) {
            notifyDataSetChanged();
        } else {
            mList = list;
        }
        notifyDataSetChanged();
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
        // The id is just the position, so it is not stable across deletions or reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MsgItem item = mList.get(position);

        String nickname = item.getSenderNickname();
        String date = item.getDate();
        String subject = item.getSubject();
        String summary = item.getSummary();
        String groupKeyId = item.getGroupKeyId();
        final String folderName = item.getFolderName();
        // Placeholder summary text used when the item has no summary.
        if (TextUtils.isEmpty(summary)) {
            summary = "(无)";
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = item.getSenderAddress();
        }
        // The head text is derived from the nickname, which by this point has already fallen back
        // to the sender address.
        String head = AddressNameUtil.getAddressName(nickname);
        // These values are captured at bind time, and the click listeners below act on these
        // copies.
        final boolean read = item.isRead();
        final boolean loading = item.isSummaryLoading();
        final boolean stared = item.isStared();

        final MessageViewHolder holder;
        View rowView;
        // View-holder pattern: the views are looked up once at inflation and reused through the
        // tag on later binds.
        if (convertView == null) {
            holder = new MessageViewHolder();
            rowView = LayoutInflater.from(mContext).inflate(R.layout.item_tofrom_message, null);
            holder.nicknameView = (SignKeyWordTextView) rowView.findViewById(R.id.item_message_nickname);
            holder.dateView = (TextView) rowView.findViewById(R.id.item_message_date);
            holder.subjectView = (SignKeyWordTextView) rowView.findViewById(R.id.item_message_subject);
            holder.headView = (TextView) rowView.findViewById(R.id.item_message_head);
            holder.summaryView = (SignKeyWordTextView) rowView.findViewById(R.id.item_message_summary);
            holder.bodyLayout = (LinearLayout) rowView.findViewById(R.id.message_body);
            holder.deleteButton = (RelativeLayout) rowView.findViewById(R.id.item_message_delete);
            holder.swipeLayout = (SwipeMenuLayout) rowView.findViewById(R.id.message_wrapper);
            holder.markReadButton = (RelativeLayout) rowView.findViewById(R.id.item_message_mark_read_state);
            holder.markStarButton = (RelativeLayout) rowView.findViewById(R.id.item_message_mark_star);
            holder.readFlagImage = (ImageView) rowView.findViewById(R.id.iv_read_flag);
            holder.starFlag = (Star) rowView.findViewById(R.id.star_flag);
            holder.flagStar = (Star) rowView.findViewById(R.id.flag_star);
            holder.readStateText = (TextView) rowView.findViewById(R.id.tv_item_message_read_state);
            holder.markStarText = (TextView) rowView.findViewById(R.id.tv_item_message_mark_star);
            holder.readStateImage = (ImageView) rowView.findViewById(R.id.iv_msg_read_state);
            holder.encryptedIcon = rowView.findViewById(R.id.item_message_encrypted);
            holder.disableForwardIcon = rowView.findViewById(R.id.item_message_disable_forward);
            holder.attachmentIcon = rowView.findViewById(R.id.item_message_attchment);
            ImageView mImageView = (ImageView) rowView.findViewById(R.id.iv_tofrom);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (MessageViewHolder) convertView.getTag();
        }
        // Any exception during binding is logged and shown as a toast, and the row is still
        // returned, possibly only partly bound.
        try {
            long sendTime = item.getSendDateMillis();
            // A positive send time overrides the raw date string with a formatted one; 0 or a
            // negative value keeps getDate().
            if (sendTime > 0) {
                date = DateUtil.formatDate(sendTime);
            }

            holder.nicknameView.setText(nickname);
            holder.dateView.setText(date);
            holder.subjectView.setText(subject);
            holder.headView.setText(head);
            // Removes the summary's prefix and suffix tags before display.
            summary = summary.replace(AppConfig.SUMMARY_PREFIX_TAG, "").replace(AppConfig.SUMMARY_SUFFIX_TAG, "");

            holder.summaryView.setText(summary);
            holder.summaryView.setTextColor(mTextColor);

            // The swipe button's text and icon describe the opposite action; a read row offers
            // "mark unread" and hides the unread flag.
            if (read) {
                holder.readStateImage.setImageDrawable(mContext.getDrawable(R.drawable.msg_read));
                holder.readStateText.setText(FolderUtils.getStringById(R.string.watch_un_read));
                holder.readFlagImage.setVisibility(View.GONE);
            } else {
                holder.readStateImage.setImageDrawable(mContext.getDrawable(R.drawable.msg_not_read));
                holder.readStateText.setText(FolderUtils.getStringById(R.string.watch_read));
                holder.readFlagImage.setVisibility(View.VISIBLE);

            }

            // The disable-forward icon takes priority. Otherwise the encrypted icon shows when
            // groupKeyId is non-empty or the email type equals 2.
            if (item.isDisableForward()) {
                holder.disableForwardIcon.setVisibility(View.VISIBLE);
                holder.encryptedIcon.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(groupKeyId) && item.getEmailType() != 2) {
                    holder.disableForwardIcon.setVisibility(View.GONE);
                    holder.encryptedIcon.setVisibility(View.GONE);
                } else {
                    holder.disableForwardIcon.setVisibility(View.GONE);
                    holder.encryptedIcon.setVisibility(View.VISIBLE);
                }
            }

            if (loading) {
                holder.summaryView.setVisibility(View.GONE);
            } else {
                holder.summaryView.setVisibility(View.VISIBLE);
            }

            // The attachment count is compared as a string, so any value other than exactly "0",
            // including null, shows the icon.
            if ("0".equals(item.getAttachmentCount())) {
                holder.attachmentIcon.setVisibility(View.GONE);
            } else {
                holder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            // flagStar always receives the state, while starFlag is only made visible when the
            // item is starred.
            holder.flagStar.setFlag(stared);
            if (stared) {
                holder.markStarText.setText(FolderUtils.getStringById(R.string.watch_un_star));
                holder.starFlag.setVisibility(View.VISIBLE);
            } else {
                holder.markStarText.setText(FolderUtils.getStringById(R.string.watch_star_mail));
                holder.starFlag.setVisibility(View.GONE);
            }
            holder.nicknameView.setSignText(keyword);
            holder.subjectView.setSignText(keyword);
            holder.summaryView.setSignText(keyword);

            // Listeners are reassigned on every bind so that recycled rows capture the current
            // item and position.
            holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long uid = item.getUID();
                    // Checks the item's live loading state, not the value captured at bind time.
                    if (item.isSummaryLoading()) {
                        ToastUtil.show("请等待加载完成");
                        return;
                    }
                    // Items in the local sent folder are opened by UUID in ReadOnlyActivity; all
                    // others are opened by folder and UID in WatchActivity.
                    if ("QuantumLocalSent".equals(folderName)) {
                        Intent intent = new Intent(mContext, ReadOnlyActivity.class)
                                .putExtra("local_uuid", item.getUuid());
                        mContext.startActivity(intent);
                    } else {
                        String groupKeyID = item.getGroupKeyId();
                        Intent intent = new Intent(mContext, WatchActivity.class)
                                .putExtra("folderName", folderName)
                                .putExtra("uid", uid)
                                .putExtra("SHOW_MAIL_NEXT", false)
                                .putExtra("groupKeyId", groupKeyID);
                        mContext.startActivity(intent);
                    }
                }
            });
            final SwipeMenuLayout swipeLayout = holder.swipeLayout;
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag must be set before the delete call, because the MSG_REMOVE_ITEM
                    // handler reads it to learn which item to remove.
                    swipeLayout.setTag(R.id.message_wrapper, item);
                    if ("QuantumLocalSent".equals(item.getFolderName())) {
                        // Local sent items have no server UID, so they are deleted by UUID
                        // instead.
                        MessageOperator.deleteByUUID(item.getUuid(), position, swipeLayout, handler);
                    } else {
                        deleteMsg(item.getUID(), position, swipeLayout, folderName);
                    }
                    swipeLayout.closeMenu();
                }
            });

            holder.markReadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is computed from the read state captured at bind. Because
                    // notifyDataSetChanged rebinds the row, the next click sees the new state.
                    boolean isRead = !read;
                    swipeLayout.closeMenu();
                    // Local storage and the item are updated and the list is refreshed before
                    // MessageOperator is called, so the UI changes without waiting for a reply.
                    LocalDataHelper.setReadState(folderName, item.getUID(), isRead);
                    item.setRead(isRead);
                    notifyDataSetChanged();
                    MessageOperator.readMessage(folderName, item.getUID(), !read, handler, swipeLayout, position);
                }
            });
            holder.markStarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.closeMenu();
                    // The item must be registered before starMessage is called, so that the
                    // MSG_UPDATE_STAR_ITEM reply can find it by position.
                    pendingStars.put(position, item);
                    MessageOperator.starMessage(folderName, item.getUID(), !stared, handler, swipeLayout, position);
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(mContext, exception.toString(), Toast.LENGTH_SHORT).show();
        }
        return rowView;
    }

    /**
     * Holds the looked-up child views of one inflated row, stored as that row's tag.
     */
    public static class MessageViewHolder {
        public SignKeyWordTextView nicknameView;
        public TextView dateView;
        public SignKeyWordTextView subjectView;
        public TextView headView;
        public SignKeyWordTextView summaryView;
        public LinearLayout bodyLayout;
        public RelativeLayout deleteButton;
        public SwipeMenuLayout swipeLayout;
        public RelativeLayout markReadButton;
        public RelativeLayout markStarButton;
        public ImageView readFlagImage;
        public Star starFlag;
        public Star flagStar;
        public TextView readStateText;
        public TextView markStarText;
        public ImageView readStateImage;
        public ImageView encryptedIcon;//加密图标
        public ImageView disableForwardIcon;//防转发图标
        public ImageView attachmentIcon;//附件图标
    }

    /**
     * Delegates to BaseAdapter unchanged; the handler's callbacks use it to refresh all rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
