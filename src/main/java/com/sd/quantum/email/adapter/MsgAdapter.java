/*
 * Binds the mail rows of one folder to a ListView. Each row has swipe buttons to delete, mark read
 * or unread, and star, plus a long-press batch selection mode and coloured corner marks that
 * depend on the sender. getView fills each recycled row from a MsgItem and sets listeners that
 * close over that item and its position. Delete and star results come back through a main-thread
 * Handler, which collapses or updates the row. The adapter subscribes to EventBus for read-state,
 * loaded-summary and display-mode events, and the applyPending methods resync rows from the local
 * store. Every local-store lookup and server operation uses folderName, and setMsgList keeps only
 * items from that folder, so the folder name must be set first.
 */
package com.sd.quantum.email.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.activity.SendActivity;
import com.sd.quantum.email.activity.WatchActivity;
import com.sd.quantum.email.contact.CharacterParser;
import com.sd.quantum.email.event.BatchModeEvent;
import com.sd.quantum.email.event.ContentModeChangeEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.MsgReadEvent;
import com.sd.quantum.email.event.MsgStarEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.swipe.SwipeMenuLayout;
import com.sd.quantum.email.table.KeywordList;
import com.sd.quantum.email.table.LocalBlackAndWhiteList;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.CheckBox;
import com.sd.quantum.email.widget.Star;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.AppConfig;
import unnamed.DateUtil;
import unnamed.FolderUtils;
import unnamed.LocalDataHelper;
import unnamed.ThemeColorUtil;
import unnamed.TipUtil;
import unnamed.ToastUtil2;

/**
 * Selection is held in idList as mail UIDs, not positions, so it does not depend on row order.
 * pendingStars, by contrast, is keyed by the row position at click time.
 */
public class MsgAdapter extends BaseAdapter {

    /**
     * Red flashed behind a row while it collapses. Both collapse paths set the background back to
     * transparent when they end, so recycled rows come back clear.
     */
    private final int deleteColor = 0xFFF76E6B;
    private static String TAG = "MsgAdapter";
    private List<MsgItem> mList;

    /**
     * Items whose star toggle has been handed to MessageOperator, keyed by row position at click
     * time. Handler case 5 takes the entry out and applies the result to that item.
     */
    private final SparseArray<MsgItem> pendingStars = new SparseArray<>();
    private Context mContext;
    private OnSelectCountListener callBack;
    private String folderName;
    /**
     * Either "item_content_mode_decode", which shows the summary with its content markers
     * stripped, or another mode value that comes from preferences or a ContentModeChangeEvent.
     */
    private String contentMode;
    private int mHideColor;
    private int mTextColor;
    private int mSelectedColor;

    private ListView msgListView;
    /**
     * UIDs of rows that play the collapse animation each time they are bound. setRemoveList
     * replaces this list, and setMsgList empties it in place.
     */
    private List<Long> removeList;

    /**
     * True while batch selection is on. Rows then show check boxes and hide the star and delete
     * buttons, and a tap toggles selection instead of opening the mail.
     */
    private boolean selectMode;


    //获取关键词列表
    private List<KeywordList> keywordList;

    /**
     * Uses the list passed in as the backing list without copying it, so outside changes to that
     * list show after the next notify.
     */
    public MsgAdapter(Context context, List<MsgItem> list) {

        folderName = "INBOX";
        mHideColor = 0xFF4296FF;
        mTextColor = 0xff333333;
        mSelectedColor = 0x22FF0000;
        removeList = new ArrayList<>();
        selectMode = false;
        contentMode = "item_content_mode_decode";
        // Keywords, blacklist (type "1") and whitelist (type "2") are read once here and again
        // only through the reload methods, so getView checks each row against this snapshot.
        this.keywordList = LitePal.findAll(KeywordList.class);
        this.blackList = LitePal.where("type = ?", "1").find(LocalBlackAndWhiteList.class);
        this.whiteList = LitePal.where("type = ?", "2").find(LocalBlackAndWhiteList.class);
        // Bound to the main looper, so messages posted to it from any thread are handled where
        // views and mList may be changed. Codes 1 and 5 drive row removal and star updates; 2, 4
        // and 6 only show the string they carry as a tip.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // The row is removed from mList only when the collapse ends. The row
                        // shrinks in place first, and the rows below move up only after the data
                        // changes. The item to remove is the one tagged on the layout at delete time.
                        final SwipeMenuLayout layout = (SwipeMenuLayout) msg.obj;
                        final Object removedItem = layout.getTag(R.id.message_wrapper);
                        collapseView(layout, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                layout.setBackgroundColor(deleteColor);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Set back to transparent before the data change, because this
                                // layout will be reused for another row.
                                layout.setBackgroundColor(0x00000000);
                                // Removes by object, not by index, so the item tagged at delete
                                // time goes even if positions have shifted since the click.
                                mList.remove(removedItem);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        break;
                    }
                    case 2: {
                        TipUtil.show((String) msg.obj);
                        break;
                    }
                    case 4: {
                        TipUtil.show((String) msg.obj);
                        break;
                    }
                    case 5: {
                        MsgStarEvent starEvent = (MsgStarEvent) msg.obj;
                        // Looks up the item starred at the position carried in the event.
                        MsgItem starItem = pendingStars.get(starEvent.position);
                        // The entry is dropped whether or not an item was found, so the map does
                        // not keep positions that are no longer pending.
                        pendingStars.remove(starEvent.position);
                        if (starItem != null) {
                            starItem.setStared(starEvent.stared);
                        }
                        // Redraws even when no pending item matched, so the row shows whatever
                        // state its item holds.
                        notifyDataSetChanged();
                        break;
                    }
                    case 6: {
                        TipUtil.show((String) msg.obj);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
        // These replace the defaults set above: the selection tint comes from the theme and the
        // content mode from saved preferences.
        mSelectedColor = ThemeColorUtil.getSelectedColor(context);
        contentMode = SharePreferenceUtil.getItemContentShowMode(context);
        idList = new ArrayList<>();
        // A null list becomes an empty one, so getCount and the loops over mList never see null.
        mList = (list == null ? new ArrayList<MsgItem>() : list);
        mContext = context;
        // Because the subscriptions are sticky, the last posted MsgReadEvent, LocalMsg and
        // ContentModeChangeEvent are delivered right after this call, on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 删除邮件
     *
     * @param item
     */
    private void deleteMsg(MsgItem item
            , int pos
            , SwipeMenuLayout swipeLayout) {
        // Tags the layout with the item, so handler case 1 can read back which item to remove from
        // the layout object it receives.
        swipeLayout.setTag(R.id.message_wrapper, item);
        MessageOperator.deleteMsg(folderName, item.getUID(), pos, swipeLayout, handler);
    }

    /**
     * Shrinks a view's height from its measured height to zero over 300 ms, then sets it back to
     * full height on the last frame so a recycled view is not left collapsed. Example: with a
     * measured height of 200 and interpolatedTime 0.25, the height is 200 - 50 = 150; at exactly 1
     * it returns to 200. The height is read once, before the animation starts. The listener, if
     * given, sees start and end, and handler case 1 removes the data in onAnimationEnd.
     */
    public static void collapseView(final View view, Animation.AnimationListener listener) {
        final int height = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.getLayoutParams().height = height;
                } else {
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                }
                view.requestLayout();
            }

            // Reporting that bounds change makes the animation system lay the parent out again on
            // each frame as the height shrinks.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (null != listener) {
            animation.setAnimationListener(listener);
        }
        animation.setDuration(300);
        view.startAnimation(animation);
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
        // The position serves as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each bind resets the item's mail type to "0". The sender checks further down may raise
        // it. The Sent folder path returns before those checks and leaves it at "0". The value is
        // what a tap passes to WatchActivity.
        String mailType = "0";
        final boolean read;
        final boolean stared;
        View view;
        final ViewHolder holder;
        final MsgItem item = mList.get(position);
        item.setMailType(mailType);
        String date = item.getDate();
        String subject = PartUtil.decodeText(item.getSubject());
        // The subject is decoded; an empty result falls back to the no-subject string.
        subject = TextUtils.isEmpty(subject) ? FolderUtils.getStringById(R.string.watch_subject_free) : PartUtil.decodeText(item.getSubject());
        String summary = item.getSummary();
        String groupKeyId = item.getGroupKeyId();
        summary = (TextUtils.isEmpty(summary) ? FolderUtils.getStringById(R.string.main_email_content_tip) : summary);
        String nickname = item.getSenderNickname();
        String recipient;
        // The display name is the decoded sender nickname, or the sender address when the nickname
        // is empty or decodes to empty. The head text, sort letter and ordinary-folder name all
        // come from this value.
        if (TextUtils.isEmpty(nickname)) {
            recipient = item.getSenderAddress();
        } else {
            recipient = PartUtil.decodeNickName(nickname);
            recipient = TextUtils.isEmpty(recipient) ? item.getSenderAddress() : recipient;
        }
        // When the head text is empty, the avatar shows the common "none" string instead.
        String head = AddressNameUtil.getHeadText(recipient);
        read = item.isRead();
        stared = item.isStared();
        // A new row is inflated and its views cached in a ViewHolder only when there is no view to
        // recycle; otherwise the holder stored in the tag is reused. Every bind below must
        // therefore set each view state it depends on, or the previous row's state stays visible.
        if (null == convertView) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
            holder.nicknameView = (TextView) view.findViewById(R.id.item_message_nickname);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_message_checkbox);
            holder.dateView = (TextView) view.findViewById(R.id.item_message_date);
            holder.subjectView = (TextView) view.findViewById(R.id.item_message_subject);
            holder.headView = (TextView) view.findViewById(R.id.item_message_head);
            holder.summaryView = (TextView) view.findViewById(R.id.item_message_summary);
            holder.bodyLayout = (LinearLayout) view.findViewById(R.id.message_body);
            holder.deleteButton = (RelativeLayout) view.findViewById(R.id.item_message_delete);
            holder.swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.message_wrapper);
            holder.markReadStateButton = (RelativeLayout) view.findViewById(R.id.item_message_mark_read_state);
            holder.markStarButton = (RelativeLayout) view.findViewById(R.id.item_message_mark_star);
            holder.readFlagIcon = (ImageView) view.findViewById(R.id.iv_read_flag);
            holder.starFlagView = (Star) view.findViewById(R.id.star_flag);
            holder.flagStarView = (Star) view.findViewById(R.id.flag_star);
            holder.readStateText = (TextView) view.findViewById(R.id.tv_item_message_read_state);
            holder.markStarText = (TextView) view.findViewById(R.id.tv_item_message_mark_star);
            holder.readStateIcon = (ImageView) view.findViewById(R.id.iv_msg_read_state);
            holder.encryptedIcon = (ImageView) view.findViewById(R.id.item_message_encrypted);
            holder.forwardDisabledIcon = (ImageView) view.findViewById(R.id.item_message_disable_forward);
            holder.attachmentIcon = (ImageView) view.findViewById(R.id.item_message_attchment);
            holder.setSameServerIcon((ImageView) view.findViewById(R.id.iv_same_server));
            holder.setSentReadStatusIcon((ImageView) view.findViewById(R.id.iv_sent_msg_read_status));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Selection mode shrinks the avatar to 80% and hides the swipe buttons. A row is tinted
        // with the theme selection color when its UID is in idList, and white otherwise.
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.headView.setScaleX(0.8f);
            holder.headView.setScaleY(0.8f);
            boolean selected = idList.contains(item.getUID());
            if (selected) {
                holder.bodyLayout.setBackgroundColor(mSelectedColor);
            } else {
                holder.bodyLayout.setBackgroundColor(Color.WHITE);
            }
            holder.checkBox.setChecked(selected);
            holder.markStarButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.markReadStateButton.setVisibility(View.GONE);
        } else {
            holder.bodyLayout.setBackgroundColor(Color.WHITE);
            holder.checkBox.setVisibility(View.GONE);
            holder.headView.setScaleX(1f);
            holder.headView.setScaleY(1f);
            holder.markStarButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.markReadStateButton.setVisibility(View.VISIBLE);
        }


        // Read-state button visibility is settled here by folder alone: hidden for drafts and
        // shown otherwise, whatever the branch above set.
        if (FolderUtils.isDraftsFolder(folderName)) {
            //草稿
            holder.markReadStateButton.setVisibility(View.GONE);
        } else {
            // 非草稿
            holder.markReadStateButton.setVisibility(View.VISIBLE);
        }


        // The avatar background comes from the sort letter of the display name. When no drawable
        // is returned, the view keeps the background it already had.
        String letter = CharacterParser.getSortLetter(recipient);
        Drawable background = AddressNameUtil.getHeadBackground(mContext, letter);
        if (background != null) {
            holder.headView.setBackground(background);
        }


        // Everything from here on is guarded. Any exception is printed and its text shown as a
        // toast, and the row is still returned, possibly only partly bound.
        try {

            long sendDateMillis = item.getSendDateMillis();
            // A positive send time in millis is formatted and used instead of the stored date
            // string. A value of 0 or less falls back to that string, and an empty result shows
            // nothing.
            date = sendDateMillis > 0 ? DateUtil.formatMillis(sendDateMillis) : date;
            holder.dateView.setText(TextUtils.isEmpty(date) ? "" : date);
            holder.subjectView.setText(subject);
            holder.headView.setText(TextUtils.isEmpty(head) ? FolderUtils.getStringById(R.string.common_none) : head);
            /*
             * 判断邮件正文显示模式，显示相应的邮件正文
             * */
            if ("item_content_mode_decode".equals(contentMode)) {
                // 去掉正文标记
                String displaySummary = summary.replace(AppConfig.CONTENT_MARK_START, "").replace(AppConfig.CONTENT_MARK_END, "");
                holder.summaryView.setText(displaySummary);
            } else {
                // Other modes show the raw summary only for mail without a group key id. Mail that
                // has one shows a fixed title string in place of its body.
                if (TextUtils.isEmpty(groupKeyId)) {
                    holder.summaryView.setText(summary);
                } else {
                    holder.summaryView.setText(mContext.getResources().getString(R.string.main_email_item_title));
                }
            }

            // Drafts are styled like read mail: normal-weight name and no unread flag. The swipe
            // button's icon and text offer the opposite of the current state, so read mail offers
            // "unread" and unread mail offers "read".
            if (FolderUtils.isDraftsFolder(folderName)) {
                //草稿
                holder.nicknameView.setTypeface(Typeface.DEFAULT);
                holder.readStateIcon.setImageDrawable(mContext.getDrawable(R.drawable.msg_not_read));
                holder.readStateText.setText(FolderUtils.getStringById(R.string.watch_un_read));
                holder.readFlagIcon.setVisibility(View.GONE);
            } else if (read) {
                holder.nicknameView.setTypeface(Typeface.DEFAULT);
                holder.readStateIcon.setImageDrawable(mContext.getDrawable(R.drawable.msg_not_read));
                holder.readStateText.setText(FolderUtils.getStringById(R.string.watch_un_read));
                holder.readFlagIcon.setVisibility(View.GONE);
            } else {
                holder.nicknameView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.readStateIcon.setImageDrawable(mContext.getDrawable(R.drawable.msg_read));
                holder.readStateText.setText(FolderUtils.getStringById(R.string.watch_read));
                holder.readFlagIcon.setVisibility(View.VISIBLE);
            }

            // Forward-disabled mail shows only that icon. Otherwise the encrypted icon appears
            // when the item has a group key id or its email type is 2. Plain mail shows neither
            // icon.
            if (item.isDisableForward()) {
                holder.forwardDisabledIcon.setVisibility(View.VISIBLE);
                holder.encryptedIcon.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(groupKeyId) && item.getEmailType() != 2) {
                holder.forwardDisabledIcon.setVisibility(View.GONE);
                holder.encryptedIcon.setVisibility(View.GONE);
            } else {
                holder.forwardDisabledIcon.setVisibility(View.GONE);
                holder.encryptedIcon.setVisibility(View.VISIBLE);
            }

            // Only the exact string "0" hides the attachment icon; null or any other count shows
            // it.
            if ("0".equals(item.getAttachmentCount())) {
                holder.attachmentIcon.setVisibility(View.GONE);
            } else {
                holder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            // The two Star views receive opposite values of the same state. Starred mail shows the
            // star flag and offers "unstar" in the swipe menu.
            holder.flagStarView.setFlag(!stared);

            if (stared) {
                holder.markStarText.setText(FolderUtils.getStringById(R.string.watch_un_star));
                holder.starFlagView.setVisibility(View.VISIBLE);
            } else {
                holder.markStarText.setText(FolderUtils.getStringById(R.string.watch_star_mail));
                holder.starFlagView.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind and close over this item and position, so a
            // recycled row always acts on the item it currently shows.
            holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 判断是否是批量操作模式
                    final long uid = item.getUID();
                    final String uuid = item.getUuid();
                    // In selection mode a tap toggles this UID in idList and reports the new
                    // count. Removing the last selected UID leaves selection mode through
                    // toggleItemSelected, which clears idList, posts the mode change and reports
                    // the count itself, hence the early return.
                    if (selectMode) {
                        // 已经存在，从列表中移除
                        if (idList.contains(uid)) {
                            // uid is a primitive long, so this resolves to remove(Object) on the
                            // boxed value, not removal by index.
                            idList.remove(uid);

                            if (idList.isEmpty()) {
                                // 退出批量操作模式
                                toggleItemSelected(item.getUID());
                                return;
                            }
                        } else {
                            idList.add(uid);
                        }
                        notifyDataSetChanged();

                        if (callBack != null) {
                            callBack.onCountChanged(idList.size());
                        }

                        return;
                    }
                    final LocalMsg localMsg;
                    // 查看邮件详情
                    if (FolderUtils.isDraftsFolder(folderName)) {
                        //草稿
                        localMsg = LocalDataHelper.findLocalMsg(folderName, uid);
                        // Drafts open in the compose screen, rebuilt from the stored local copy,
                        // with DRAFT_NEED_SAVE passed as false.
                        final Intent intent = new Intent(mContext, SendActivity.class)
                                .putExtra("DRAFT_NEED_SAVE", false)
                                .putExtra("draft", EmailConverter.localMsgToDraft(localMsg))
                                .putExtra("folderName", folderName)
                                .putExtra("uid", uid);
                        mContext.startActivity(intent);
                    } else {


                        String keyId = item.getGroupKeyId();
                        // Mail whose text length reaches BatchMessageTask.MailReadLimitEn is not
                        // opened; a toast is shown instead.
                        if (item.getText_length() >= BatchMessageTask.MailReadLimitEn) {
                            ToastUtil2.show(mContext, FolderUtils.getStringById(R.string.watch_tip_two));
                            return;
                        }

                        // Other folders open the viewer with the folder, UID, group key id and the
                        // mail type computed during this row's latest bind.
                        final Intent intent = new Intent(mContext, WatchActivity.class)
                                .putExtra("folderName", folderName)
                                .putExtra("uid", uid)
                                .putExtra("groupKeyId", keyId)
                                .putExtra("mailType", item.getMailType());
                        mContext.startActivity(intent);
                    }
                }
            });


            // Captured so the swipe button listeners close the menu of this row's own layout.
            final SwipeMenuLayout swipeLayout = holder.swipeLayout;
            // Closes the swipe menu, then passes the item, its position and the layout to
            // deleteMsg. The row leaves mList only after handler case 1 finishes collapsing it.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.closeMenu();
                    deleteMsg(item, position, swipeLayout);
                }
            });

            // Read toggling is applied locally first: the local store, the item, a redraw and a
            // MsgReadEvent, then the server call with the same new value. read is the state
            // captured at bind time, so the new value is its opposite.
            holder.markReadStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean value = !read;
                    swipeLayout.closeMenu();
                    LocalDataHelper.updateReadState(folderName, item.getUID(), value);
                    item.setRead(value);
                    notifyDataSetChanged();
                    EventDispatcher.post(new MsgReadEvent(item.getUID(), value));
                    MessageOperator.readMessage(folderName, item.getUID(), !read, handler, swipeLayout, position);
                }
            });

            // Star toggling waits for the result. The item is parked in pendingStars under this
            // position and is changed only when handler case 5 runs.
            holder.markStarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.closeMenu();
                    pendingStars.put(position, item);
                    MessageOperator.starMessage(folderName, item.getUID(), !stared, handler, swipeLayout, position);
                }
            });


            // A long press flips selection mode. It either enters the mode with this UID selected,
            // or, if the mode is already on, leaves it and clears all selections.
            holder.bodyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleItemSelected(item.getUID());
                    return true;
                }
            });

            // Rows whose UID is in removeList start the collapse animation each time they are
            // bound. This only animates; the item stays in mList.
            for (Long aLong : removeList) {
                if (aLong == item.getUID()) {
                    animateRemoveView(swipeLayout);
                    break;
                }
            }

            // 判断邮件属于普通文件夹还是已发送
            String currentFolder = SharePreferenceUtil.getCurrentMailFolderName(EmailApplication.getContext());
            String senderAddress = item.getSenderAddress();
            // The Sent folder is recognised by the saved current folder name matching the Sent
            // string. There, the name shows the recipients and the method returns early, skipping
            // the server, keyword, blacklist and whitelist marks.
            if (mContext.getResources().getString(R.string.email_sent).equals(currentFolder)) {
                // 已发送
                holder.getSameServerIcon().setVisibility(View.INVISIBLE);
                // If the recipient list is null or empty, or builds no text, the display name is
                // shown instead.
                List<LocalTo> list = item.getAllRecipientsList();
                String toList = "";
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        LocalTo toI = list.get(i);
                        String nickname1 = toI.getNickname();

                        // Each recipient adds its nickname, with one leading and one trailing
                        // double quote stripped and then trimmed, or its address when the nickname
                        // is empty, followed by a comma. Example: a quoted nickname Ann and a
                        // recipient X with no nickname build Ann,X, with a trailing comma.
                        if (TextUtils.isEmpty(toList)) {
                            toList = (TextUtils.isEmpty(nickname1) ? toI.getAddress()
                                    : nickname1.replaceAll("(?:^\"|\"$)", "").trim()) + ",";
                        } else {
                            toList += (TextUtils.isEmpty(nickname1) ? toI.getAddress()
                                    : nickname1.replaceAll("(?:^\"|\"$)", "").trim()) + ",";
                        }

                    }

                    if (!TextUtils.isEmpty(toList)) {
                        // Drops the final comma, so the example above shows Ann,X.
                        holder.nicknameView.setText(toList.substring(0, toList.length() - 1));
                    } else {
                        holder.nicknameView.setText(recipient);
                    }
                } else {
                    holder.nicknameView.setText(recipient);
                }
                return view;
            } else {
                // 普通文件夹
                holder.nicknameView.setText(recipient);
            }
            // 发件人所属邮件服务器标识
            EmailKit.Config config = EmailApplication.getConfig();
            // Domain check: the account must split on '@' into exactly two parts, and the text
            // after the sender's last '@' is compared with the account's domain, ignoring case.
            // Example: an account on domain A and a sender on domain B give the yellow mark and
            // type "1"; a sender on domain A, in any letter case, hides the mark and gives type
            // "0". Without a config, or with an empty sender, the mark is left as it was.
            if (config != null) {
                String account = config.getAccount();
                String[] split = account.split("@");
                if (split.length == 2) {
                    String serverName = split[1];
                    if (!TextUtils.isEmpty(senderAddress)) {
                        // For a sender with no '@', lastIndexOf returns -1, so the whole address
                        // is compared.
                        if (senderAddress.substring(senderAddress.lastIndexOf('@') + 1).equalsIgnoreCase(serverName)) {
                            holder.getSameServerIcon().setVisibility(View.INVISIBLE);
                            item.setMailType("0");
                        } else {
                            holder.getSameServerIcon().setBackgroundResource(R.drawable.triangle_left_bottom_yellow);
                            holder.getSameServerIcon().setVisibility(View.VISIBLE);
                            item.setMailType("1");
                        }
                    }
                }
            }

            //判断邮件类型，是否包含钓鱼邮件关键词
            if (keywordList != null && keywordList.size() > 0) {
                // The marks below run in order, and each match overwrites the previous one: a
                // keyword in the subject gives red and "2", a blacklisted sender gives red and
                // "3", and a whitelisted sender hides the mark and gives "4". Subject matching is
                // a case-sensitive substring test, and only whether the count is zero matters.
                int containCounts = 0;
                for (int i = 0; i < keywordList.size(); i++) {
                    if (subject.contains(keywordList.get(i).getName())) {      //判断邮件的标题是否存在关键词
                        containCounts++;
                    }
                }

                if (containCounts > 0) {
                    holder.getSameServerIcon().setBackgroundResource(R.drawable.triangle_left_bottom_red);
                    holder.getSameServerIcon().setVisibility(View.VISIBLE);
                    item.setMailType("2");
                }
            }


            //判断发件人是否在黑名单中
            if (blackList != null && blackList.size() > 0 && senderAddress != null) {
                // An entry matches when its address appears anywhere in the sender address, so an
                // entry holding only a domain matches every sender on it.
                int containCounts = 0;
                for (int i = 0; i < blackList.size(); i++) {
                    if (senderAddress.contains(blackList.get(i).getAddress())) {
                        containCounts++;
                    }
                }

                if (containCounts > 0) {
                    holder.getSameServerIcon().setBackgroundResource(R.drawable.triangle_left_bottom_red);
                    holder.getSameServerIcon().setVisibility(View.VISIBLE);
                    item.setMailType("3");
                }
            }


            //判断发件人是否在白名单中
            if (whiteList != null && whiteList.size() > 0 && senderAddress != null) {
                int containCounts = 0;
                for (int i = 0; i < whiteList.size(); i++) {
                    if (senderAddress.contains(whiteList.get(i).getAddress())) {
                        containCounts++;
                    }
                }

                // Because the whitelist runs last, a whitelisted sender ends with no mark, even
                // when the subject holds a keyword or the sender is also blacklisted.
                if (containCounts > 0) {
                    holder.getSameServerIcon().setVisibility(View.INVISIBLE);
                    item.setMailType("4");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
        }
        return view;
    }


    /**
     * Appends without filtering by folder, unlike setMsgList, and always leaves selection mode.
     */
    public void appendMessages(List<MsgItem> localMsgs) {
        mList.addAll(localMsgs);
        selectMode = false;
        idList.clear();
        EventDispatcher.post(new BatchModeEvent(false));
        notifyDataSetChanged();
    }

    /**
     * Leaves selection mode and reports a count of 0 to the listener.
     */
    public void clearSelection() {
        idList.clear();
        selectMode = false;
        EventDispatcher.post(new BatchModeEvent(false));
        notifyDataSetChanged();

        if (callBack != null) {
            callBack.onCountChanged(idList.size());
        }
    }

    /**
     * Flips selection mode rather than selecting a single row. Entering adds uid; leaving clears
     * all selections and ignores uid. Then it posts a BatchModeEvent with the new mode and reports
     * the count.
     */
    public void toggleItemSelected(long uid) {
        selectMode = !selectMode;
        if (!selectMode) {
            idList.clear();
        } else {
            idList.add(uid);
        }
        EventDispatcher.post(new BatchModeEvent(selectMode));
        notifyDataSetChanged();

        if (callBack != null) {
            callBack.onCountChanged(idList.size());
        }
    }

    /**
     * The same 300 ms collapse as collapseView, but with a built-in red flash and no data change;
     * the height returns to full on the last frame.
     */
    public void animateRemoveView(final View view) {
        final int height = view.getMeasuredHeight();
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setBackgroundColor(deleteColor);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundColor(0x00000000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.getLayoutParams().height = height;
                } else {
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(listener);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Returns the live selection list itself. Later selection changes show through it, and changes
     * made by the caller alter the selection.
     */
    public List<Long> getSelectedIds() {
        return idList;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object. setMsgList later clears it in place, which also empties the
     * caller's list.
     */
    public void setRemoveList(List<Long> removeList) {
        this.removeList = removeList;
        notifyDataSetChanged();
    }

    /**
     * Finds the first row with the event's UID, writes the read state to the local store, updates
     * the item and redraws. Events for UIDs not in this list are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgReadEvent event) {
        try {
            for (MsgItem item : mList) {
                if (item.getUID() == event.uid) {
                    LocalDataHelper.updateReadState(folderName, event.uid, event.read);
                    item.setRead(event.read);
                    notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in a row's summary and encoded text when its body arrives as a LocalMsg event, and
     * clears the loading flag. Only the first row with that UID changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalMsg message) {
        try {
            for (MsgItem item : mList) {
                if (item.getUID() == message.getUID()) {
                    item.setSummary(message.getSummary());
                    item.setEncodeText(message.getEncodeText());
                    item.setSummaryLoading(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws only when the mode actually changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContentModeChangeEvent event) {
        if (event.mode.equals(contentMode)) {
            return;
        }
        contentMode = event.mode;
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection with every row's UID without changing selectMode, then reports the
     * count.
     */
    public void selectAll() {
        idList.clear();
        for (MsgItem item : mList)
            idList.add(item.getUID());
        notifyDataSetChanged();

        if (callBack != null) {
            callBack.onCountChanged(idList.size());
        }
    }

    /**
     * The rows as another screen left them in the local store: read or unread again.
     */
    public void applyPendingRead() {
        for (MsgItem item : mList) {
            LocalMsg stored = LocalDataHelper.getLocalMsg(folderName, item.getUID());
            // Rows with no stored record keep their current read state.
            if (stored != null) {
                item.setRead(stored.isRead());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rows whose mail another screen deleted leave the list.
     */
    public void applyPendingDelete() {
        // An Iterator lets rows be removed during the walk without a
        // ConcurrentModificationException. A row goes when the local store has no record for its
        // UID in this folder.
        Iterator<MsgItem> items = mList.iterator();
        while (items.hasNext()) {
            if (LocalDataHelper.getLocalMsg(folderName, items.next().getUID()) == null) {
                items.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The rows' stars as another screen left them in the local store.
     */
    public void applyPendingStar() {
        for (MsgItem item : mList) {
            LocalMsg stored = LocalDataHelper.getLocalMsg(folderName, item.getUID());
            if (stored != null) {
                item.setStared(stored.isStared());
            }
        }
        notifyDataSetChanged();
    }

    public void setOnSelectCountListener(OnSelectCountListener listener) {
        callBack = listener;
    }

    /**
     * Neither reloads nor refilters the rows, so setMsgList must follow for the rows to match the
     * new folder.
     */
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }


    /**
     * Every row's marks are checked again against the new keywords when it is redrawn.
     */
    public void reloadKeywordList() {
        keywordList = LitePal.findAll(KeywordList.class);
        notifyDataSetChanged();
    }

    public void setMsgListView(ListView msgListView) {
        this.msgListView = msgListView;
    }

    //获取黑名单
    private List<LocalBlackAndWhiteList> blackList;

    /**
     * Reloads the type "1" entries; each row's marks are checked against them on redraw.
     */
    public void reloadBlackList() {
        blackList = LitePal.where("type = ?", "1").find(LocalBlackAndWhiteList.class);
        notifyDataSetChanged();
    }

    //获取白名单
    private List<LocalBlackAndWhiteList> whiteList;

    /**
     * Reloads the type "2" entries; on redraw, matching senders lose their mark.
     */
    public void reloadWhiteList() {
        whiteList = LitePal.where("type = ?", "2").find(LocalBlackAndWhiteList.class);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list holding only items whose folder name equals folderName, so the caller's
     * list is not changed. Null or empty input gives an empty list. Selection, removeList and
     * batch mode are all reset.
     */
    public void setMsgList(List<MsgItem> msgList) {
        mList = new ArrayList<>();
        if (msgList != null && msgList.size() != 0) {
            for (MsgItem item : msgList) {
                if (folderName.equals(item.getFolderName())) {
                    mList.add(item);
                }
            }
        } else {
            notifyDataSetChanged();
        }
        selectMode = false;
        idList.clear();
        removeList.clear();
        EventDispatcher.post(new BatchModeEvent(false));
        notifyDataSetChanged();
    }

    /**
     * Receives the number of selected UIDs after each selection change.
     */
    public interface OnSelectCountListener {
        void onCountChanged(int count);
    }

    private List<Long> idList;
    private Handler handler;

    /**
     * Caches a row's views in the row's tag, so binds skip repeated findViewById calls.
     */
    public static class ViewHolder {
        public TextView nicknameView;
        public CheckBox checkBox;
        public TextView dateView;
        public TextView subjectView;
        public TextView headView;
        public TextView summaryView;
        public LinearLayout bodyLayout;
        public RelativeLayout deleteButton;
        public SwipeMenuLayout swipeLayout;
        public RelativeLayout markReadStateButton;
        public RelativeLayout markStarButton;
        public ImageView readFlagIcon;
        public Star starFlagView;
        public Star flagStarView;
        public TextView readStateText;
        public TextView markStarText;
        public ImageView readStateIcon;
        public ImageView encryptedIcon;
        public ImageView forwardDisabledIcon;
        public ImageView attachmentIcon;
        // 发件人服务器及风险标识
        private ImageView sameServerIcon;
        // 已发送邮件阅读状态标识
        private ImageView sentReadStatusIcon;

        public ImageView getSameServerIcon() {
            return sameServerIcon;
        }

        public void setSameServerIcon(ImageView sameServerIcon) {
            this.sameServerIcon = sameServerIcon;
        }

        public void setSentReadStatusIcon(ImageView sentReadStatusIcon) {
            this.sentReadStatusIcon = sentReadStatusIcon;
        }
    }
}
