/*
 * Backs a mail list view by turning each MsgItem in the held list into a swipeable row with
 * sender, date, subject, summary and status icons, plus swipe buttons to delete, toggle read and
 * toggle star. A row click opens WatchActivity, unless the summary is still loading or the body
 * length reaches a read limit. Delete and star requests go through MessageOperator with a
 * main-looper Handler. Before each call the adapter parks the item in a position-keyed
 * SparseArray, and the Handler fetches it back by that position when the result message arrives.
 * Keyword, blacklist and whitelist tables are read once in the constructor and decide each row's
 * corner triangle and mail type.
 */
package com.sd.quantum.email.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.sd.quantum.email.activity.WatchActivity;
import com.sd.quantum.email.event.MsgStarEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.swipe.SwipeMenuLayout;
import com.sd.quantum.email.table.KeywordList;
import com.sd.quantum.email.table.LocalBlackAndWhiteList;
import com.sd.quantum.email.widget.AVLoadingIndicatorView;
import com.sd.quantum.email.widget.CheckBox;
import com.sd.quantum.email.widget.SignKeyWordTextView;
import com.sd.quantum.email.widget.Star;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.DateUtil;
import unnamed.FolderUtils;
import unnamed.ToastUtil;
import unnamed.AddressNameUtil;
import unnamed.LocalDataHelper;
import unnamed.AppConfig;
import unnamed.ToastUtil2;

public class SimpleMsgAdapter extends BaseAdapter {

    private static String TAG = "SimpleMsgAdapter";
    private List<MsgItem> mList = new ArrayList<>();
    private Context mContext;

    /**
     * Row background while the delete collapse animation runs; it is reset to transparent when the
     * animation ends.
     */
    private final int deleteColor = 0xFFF76E6B;

    /**
     * Summary text colour, applied on every bind so a recycled row never keeps a colour set
     * elsewhere.
     */
    private int mTextColor = 0xFF333333;

    private Handler handler;

    /**
     * Text highlighted in nickname, subject and summary through setSignText; only
     * setMsgListWithKeyword sets it, and a later setMsgList call keeps the previous keyword.
     */
    private String keyword = "";

    private int type = 0;

    /**
     * This and the two lists below are loaded once in the constructor, so later table changes are
     * not seen until a new adapter is built.
     */
    private List<KeywordList> keywordList;

    private List<LocalBlackAndWhiteList> blackList;

    private List<LocalBlackAndWhiteList> whiteList;

    /**
     * Items awaiting a delete result, keyed by the row position at click time; Handler case 1
     * reads msg.arg1 as that key, so two deletes at one position before a reply overwrite each
     * other's entry.
     */
    private final SparseArray<MsgItem> pendingDeletes = new SparseArray<>();

    /**
     * Same scheme for star requests, keyed by MsgStarEvent.position when the result comes back.
     */
    private final SparseArray<MsgItem> pendingStars = new SparseArray<>();

    public SimpleMsgAdapter(Context context, List<MsgItem> list) {
        // Blacklist rows are stored with type 1 and whitelist rows with type 2 in
        // LocalBlackAndWhiteList.
        keywordList = LitePal.findAll(KeywordList.class);
        blackList = LitePal.where("type = ?","1").find(LocalBlackAndWhiteList.class);
        whiteList = LitePal.where("type = ?","2").find(LocalBlackAndWhiteList.class);
        // Bound to the main looper, so result messages are handled on the UI thread whatever
        // thread sends them, and views and mList are only touched there.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes 2, 4 and 6 carry a text in msg.obj that is only shown as a toast; codes 1
                // and 5 change the data and refresh the list.
                switch (msg.what) {
                    // message deleted: collapse the row, then drop it from the list
                    case 1:
                        int position = msg.arg1;
                        // The entry is taken out before the animation starts, so a new request at
                        // the same position can reuse the slot.
                        final MsgItem deletedItem = pendingDeletes.get(position);
                        pendingDeletes.remove(position);
                        final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) msg.obj;
                        collapseView(swipeLayout, new Animation.AnimationListener(){
                            @Override
                            public void onAnimationStart(Animation _animation) {
                                swipeLayout.setBackgroundColor(deleteColor);
                            }

                            @Override
                            public void onAnimationEnd(Animation _animation) {
                                // The item leaves mList only after the collapse ends, so the row
                                // stays in place while it shrinks.
                                swipeLayout.setBackgroundColor(Color.TRANSPARENT);
                                mList.remove(deletedItem);
                                SimpleMsgAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onAnimationRepeat(Animation _animation) {

                            }

                        });
                        break;
                    case 2:
                        String deleteMsg = (String) msg.obj;
                        ToastUtil.show(deleteMsg);
                        break;
                    case 4:
                        String readMsg = (String) msg.obj;
                        ToastUtil.show(readMsg);
                        break;
                    case 5:
                        // Unlike the read toggle, the star state changes only when this result
                        // arrives; if no item was parked, the list is still refreshed.
                        MsgStarEvent mse = (MsgStarEvent) msg.obj;
                        MsgItem starItem = pendingStars.get(mse.position);
                        pendingStars.remove(mse.position);
                        if (starItem != null) {
                            starItem.setStared(mse.stared);
                        }
                        SimpleMsgAdapter.this.notifyDataSetChanged();
                        break;
                    case 6:
                        String starMsg = (String) msg.obj;
                        ToastUtil.show(starMsg);
                        break;

                }
            }
        };
        this.mContext = context;
        // A null list becomes an empty one, so getView and getItem never see null; otherwise the
        // caller's list is kept by reference, and outside changes show after the next
        // notifyDataSetChanged.
        if (list == null) {
            mList = new ArrayList<>();
        }else {
            mList = list;
        }
    }

    private void deleteMsg(final long uid, final int position, final SwipeMenuLayout swipeMenuLayout, String mFolderName) {
       MessageOperator.deleteMsg(mFolderName, uid, position, swipeMenuLayout, handler );
    }

    /**
     * Shrinks the view's layout height linearly to zero over 300 ms; with a measured height of 200
     * px, at interpolatedTime 0.25 the height is 200 - 50 = 150. At the last frame the height is
     * set back to 200, so the recycled row is full size again once the listener drops the item and
     * the list rebinds.
     */
    public static void collapseView(final View view, Animation.AnimationListener animationListener) {
        // Taken once before the animation starts; a view not yet measured gives 0 and nothing
        // visibly shrinks.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {

            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();;
                    params.height = initialHeight;
                } else {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = initialHeight - (int)(initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }

        animation.setDuration(300);
        view.startAnimation(animation);
    }
    /**
     * Replaces the shown list; a null or empty list yields an empty one, and the highlight keyword
     * is left as it was.
     */
    public void setMsgList(List<MsgItem> list, int type) {
        this.type = type;
        this.mList = new ArrayList<>();
        if (list == null || list.size() == 0) {
            SimpleMsgAdapter.this.notifyDataSetChanged();
        } else {
            mList = list;
        }
        SimpleMsgAdapter.this.notifyDataSetChanged();
    }

    /**
     * Like setMsgList, but also sets the highlight keyword that every row applies on its next
     * bind.
     */
    public void setMsgListWithKeyword(List<MsgItem> list, String keyword,int type) {
        this.type = type;
        this.mList = new ArrayList<>();
        this.keyword = keyword;
        if (list ==null || list.size() == 0){
            SimpleMsgAdapter.this.notifyDataSetChanged();
        }else{
            mList = list;
        }

        SimpleMsgAdapter.this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, View cellView, final ViewGroup viewGroup) {
        // Mail type starts as 4 on every bind and is then overwritten by the server, keyword,
        // blacklist and whitelist checks below; the last check that matches wins.
        final MsgItem item = mList.get(position);
        item.setMailType("4");
        String nickname = item.getSenderNickname();
        String date = item.getDate();
        // The subject is decoded through PartUtil; an empty decoded subject is replaced by a
        // placeholder, which is also what the keyword check below searches.
        final String subject = TextUtils.isEmpty(PartUtil.decodeText(item.getSubject())) ? "（无主题）" : PartUtil.decodeText(item.getSubject());
        String summary = item.getSummary();
        final String groupKeyId = item.getGroupKeyId();
        final String folderName = item.getFolderName();
        final Boolean sameServer = item.isSameMailServer();
        String head;
        // An empty summary shows a placeholder instead of a blank line.
        if (TextUtils.isEmpty(summary)) {
            summary = "(无)";
        }

        // Without a nickname, the sender address serves both as the shown name and as the source
        // of the head initial text.
        if (TextUtils.isEmpty(nickname)) {
            nickname = item.getSenderAddress();
        }
        head = AddressNameUtil.getHeadText(nickname);
        final boolean read = item.isRead();
        boolean needLoadSummary = item.isSummaryLoading();
        final boolean stared = item.isStared();

        ViewHolder holder;
        // Views are looked up once per inflated cell and cached in the tag; recycled cells reuse
        // that holder.
        if (cellView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            cellView = inflater.inflate(R.layout.item_simple_message, null);
            holder.nicknameText = (SignKeyWordTextView) cellView.findViewById(R.id.item_message_nickname);
            CheckBox batchOperateCheckBox = (CheckBox) cellView.findViewById(R.id.item_message_checkbox);
            holder.dateText = (TextView) cellView.findViewById(R.id.item_message_date);
            holder.subjectText = (SignKeyWordTextView) cellView.findViewById(R.id.item_message_subject);
            holder.headText = (TextView) cellView.findViewById(R.id.item_message_head);
            holder.summaryText = (SignKeyWordTextView) cellView.findViewById(R.id.item_message_summary);
            holder.messageBody = (LinearLayout) cellView.findViewById(R.id.message_body);
            holder.deleteButton = (RelativeLayout) cellView.findViewById(R.id.item_message_delete);
            holder.messageWrapper = (SwipeMenuLayout) cellView.findViewById(R.id.message_wrapper);
            holder.markReadStateButton = (RelativeLayout) cellView.findViewById(R.id.item_message_mark_read_state);
            holder.summaryLoading = (AVLoadingIndicatorView) cellView.findViewById(R.id.item_message_summary_loading);
            holder.markStarButton = (RelativeLayout) cellView.findViewById(R.id.item_message_mark_star);

            holder.readFlagIcon = (ImageView) cellView.findViewById(R.id.iv_read_flag);
            holder.starFlag = (Star) cellView.findViewById(R.id.star_flag);
            holder.flagStar = (Star) cellView.findViewById(R.id.flag_star);
            holder.readStateText = (TextView) cellView.findViewById(R.id.tv_item_message_read_state);
            holder.markStarText = (TextView) cellView.findViewById(R.id.tv_item_message_mark_star);
            holder.readStateIcon = (ImageView) cellView.findViewById(R.id.iv_msg_read_state);
            holder.encryptedIcon = (ImageView) cellView.findViewById(R.id.item_message_encrypted);
            holder.disableForwardIcon = (ImageView) cellView.findViewById(R.id.item_message_disable_forward);
            holder.attachmentIcon = (ImageView) cellView.findViewById(R.id.item_message_attchment);
            holder.setSameServerIcon((ImageView) cellView.findViewById(R.id.iv_same_server));
            cellView.setTag(holder);
        } else {
            holder = (SimpleMsgAdapter.ViewHolder) cellView.getTag();
        }

        // Any exception while binding is caught and its text shown as a toast; the cell is still
        // returned, possibly only partly bound.
        try{
            long milliseconds = item.getSendDateMillis();
            String newDate;
            // A zero or negative send time falls back to the raw date string from the item.
            if (milliseconds > 0){
                newDate = DateUtil.formatTime(milliseconds);
            }else{
                newDate = date;
            }
            holder.nicknameText.setText(nickname);
            holder.dateText.setText(newDate);
            holder.subjectText.setText(subject);
            holder.headText.setText(head);
            // Hidden markers from AppConfig are stripped, so they never appear in the shown
            // summary.
            summary = summary.replace(AppConfig.SUMMARY_HIDDEN_MARK,"");
            summary = summary.replace(AppConfig.SUMMARY_HIDDEN_TAG,"");
            holder.summaryText.setText(summary);
            holder.summaryText.setTextColor(mTextColor);
            // Labels name the action the button performs, so a read mail offers the unread action
            // and hides the unread dot.
            if (read) {
                holder.readStateIcon.setImageDrawable(mContext.getDrawable(R.drawable.msg_read));
                holder.readStateText.setText(FolderUtils.getStringById(R.string.watch_un_read));
                holder.readFlagIcon.setVisibility(View.GONE);
            }else {
                holder.readStateIcon.setImageDrawable(mContext.getDrawable(R.drawable.msg_not_read));
                holder.readStateText.setText(FolderUtils.getStringById(R.string.watch_read));
                holder.readFlagIcon.setVisibility(View.VISIBLE);
            }

            // The disable-forward icon takes priority over the encrypted icon; a non-empty group
            // key marks a mail as encrypted.
            if (item.isDisableForward()) {
                holder.disableForwardIcon.setVisibility(View.VISIBLE);
                holder.encryptedIcon.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(groupKeyId)) {
                holder.disableForwardIcon.setVisibility(View.GONE);
                holder.encryptedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.disableForwardIcon.setVisibility(View.GONE);
                holder.encryptedIcon.setVisibility(View.GONE);
            }
            // While the summary is loading, the spinner replaces the text, and a row click is
            // refused in this state as well.
            if (needLoadSummary){
                holder.summaryText.setVisibility(View.GONE);
                holder.summaryLoading.setVisibility(View.VISIBLE);
            }else{
                holder.summaryText.setVisibility(View.VISIBLE);
                holder.summaryLoading.setVisibility(View.GONE);
            }
            // Only the exact string 0 hides the clip icon; null or any other count shows it.
            if ("0".equals(item.getAttachmentCount())) {
                holder.attachmentIcon.setVisibility(View.GONE);
            } else {
                holder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            holder.flagStar.setFlag(stared);
            if (stared) {
                holder.markStarText.setText(FolderUtils.getStringById(R.string.watch_un_star));
                holder.starFlag.setVisibility(View.VISIBLE);
            }else {
                holder.markStarText.setText(FolderUtils.getStringById( R.string.watch_star_mail));
                holder.starFlag.setVisibility(View.GONE);
            }
            holder.nicknameText.setSignText(keyword);
            holder.subjectText.setSignText(keyword);
            holder.summaryText.setSignText(keyword);
            // Triangle order: yellow for a different mail server (type 1), red for a subject
            // keyword match (type 2) or a blacklisted sender (type 3), and hidden for a
            // whitelisted sender (type 4). For example, a sender on another server whose address
            // contains both a blacklist entry and a whitelist entry ends with type 4 and no
            // triangle.
            if (sameServer){
                holder.getSameServerIcon().setVisibility(View.GONE);
            }else{
                holder.getSameServerIcon().setBackgroundResource(R.drawable.triangle_left_bottom_yellow);
                holder.getSameServerIcon().setVisibility(View.VISIBLE);
                item.setMailType("1");
            }

            if (keywordList != null && keywordList.size() >0 ){
                int count = 0;
                for (int i = 0; i < keywordList.size(); i++) {
                    // Substring match on the decoded subject; a single hit is enough.
                    if (subject.contains(keywordList.get(i).getName())){
                        count++;
                    }
                }
                if (count > 0){
                    holder.getSameServerIcon().setBackgroundResource(R.drawable.triangle_left_bottom_red);
                    holder.getSameServerIcon().setVisibility(View.VISIBLE);
                    item.setMailType("2");
                }
            }
            String senderAdress = item.getSenderAddress();
            if (blackList != null && blackList.size() >0 ){
                int count = 0;
                for (int i = 0; i < blackList.size(); i++) {
                    // Substring match, so an entry holding only a domain matches every sender
                    // address that contains it.
                    if (senderAdress.contains(blackList.get(i).getAddress())){
                        count++;
                    }
                }
                if (count > 0){
                    holder.getSameServerIcon().setBackgroundResource(R.drawable.triangle_left_bottom_red);
                    holder.getSameServerIcon().setVisibility(View.VISIBLE);
                    item.setMailType("3");
                }
            }
            if (whiteList != null && whiteList.size() >0 ){
                int count = 0;
                for (int i = 0; i < whiteList.size(); i++) {
                    if (senderAdress.contains(whiteList.get(i).getAddress())){
                        count++;
                    }
                }
                if (count > 0){
                    holder.getSameServerIcon().setVisibility(View.GONE);
                    item.setMailType("4");
                }
            }


            // Listeners are set anew on each bind, so a recycled cell always acts on its current
            // item and position.
            holder.messageBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long uid = item.getUID();
                    if (item.isSummaryLoading()){
                        ToastUtil.show("请等待加载完成");
                    } else {
                        //判断是否超出阅读长度
                        String groupKeyId = item.getGroupKeyId();
                        if (TextUtils.isEmpty(groupKeyId)){//判断是否为加密邮件
                            // Plain mails are checked against MailReadLimitUnEn and encrypted ones
                            // against MailReadLimitEn; at or above the limit a toast is shown and
                            // the mail is not opened.
                            if (item.getText_length() >= BatchMessageTask.MailReadLimitUnEn){
                                ToastUtil2.show(getContext(SimpleMsgAdapter.this),"邮件正文内容过大，请移至电脑端查看！");
                                return;
                            }
                        }else {
                            if (item.getText_length() >= BatchMessageTask.MailReadLimitEn){
                                ToastUtil2.show(getContext(SimpleMsgAdapter.this),"邮件正文内容过大，请移至电脑端查看！");
                                return;
                            }
                        }
                        // mailType carries the value computed during binding, so WatchActivity
                        // receives the same class the triangle shows.
                        Intent jumpToModifyUserIdView = new Intent(getContext(SimpleMsgAdapter.this), WatchActivity.class)
                                .putExtra("folderName", folderName)
                                .putExtra("uid", uid)
                                .putExtra("SHOW_MAIL_NEXT", false)
                                .putExtra("groupKeyId", groupKeyId).putExtra("mailType", item.getMailType());
                        getContext(SimpleMsgAdapter.this).startActivity(jumpToModifyUserIdView);
                    }
                }
            });
            final SwipeMenuLayout swipeMenuLayout = holder.messageWrapper;

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu closes first, then the item is parked under this position so
                    // Handler case 1 can find it when the delete result returns.
                    swipeMenuLayout.closeMenu();
                    pendingDeletes.put(position, item);
                    deleteMsg(item.getUID(), position, swipeMenuLayout, folderName);
                }
            });

            holder.markReadStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // read was captured at bind time; the local store and the item update at once,
                    // and the server call sends the same new state (!read).
                    boolean newRead = !read;
                    swipeMenuLayout.closeMenu();
                    LocalDataHelper.updateReadState(folderName, item.getUID(), newRead);
                    item.setRead(newRead);
                    notifyDataSetChanged();
                    MessageOperator.readMessage(folderName, item.getUID(), !read, getHandler(), swipeMenuLayout, position);
                }
            });

            holder.markStarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeMenuLayout.closeMenu();
                    // The star state is not changed here; the Handler sets it when the result
                    // message for this position arrives.
                    pendingStars.put(position, item);
                    MessageOperator.starMessage(folderName, item.getUID(), !stared, getHandler(), swipeMenuLayout, position);
                }
            });


        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT)
                    .show();
        }

        return cellView;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Returns the context given to the constructor, used for toasts and to start WatchActivity.
     */
    private Context getContext(SimpleMsgAdapter simpleMsgAdapter) {
        return simpleMsgAdapter.mContext;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the views of one inflated row and is stored as that cell's tag.
     */
    public static class ViewHolder {
        public SignKeyWordTextView nicknameText;
        public TextView dateText;
        public SignKeyWordTextView subjectText;
        public TextView headText;
        public SignKeyWordTextView summaryText;
        public LinearLayout messageBody;
        public RelativeLayout deleteButton;
        public SwipeMenuLayout messageWrapper;
        public RelativeLayout markReadStateButton;
        public RelativeLayout markStarButton;
        public ImageView readFlagIcon;
        public Star starFlag;
        public Star flagStar;
        public TextView readStateText;
        public TextView markStarText;
        public ImageView readStateIcon;
        public ImageView encryptedIcon;
        public ImageView disableForwardIcon;
        public ImageView attachmentIcon;
        /**
         * Corner triangle whose colour and visibility show the mail type computed in getView.
         */
        public ImageView sameServerIcon;
        public AVLoadingIndicatorView summaryLoading;

        public ImageView getSameServerIcon() {
            return sameServerIcon;
        }

        public void setSameServerIcon(ImageView sameServerIcon) {
            this.sameServerIcon = sameServerIcon;
        }
    }
}
