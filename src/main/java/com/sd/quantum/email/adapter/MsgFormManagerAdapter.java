/*
 * Backs a list of quick message templates whose rows switch between an edit look and a sort look.
 * toggleEditMode flips a shared flag and redraws, and getView reads that flag for each row to show
 * either the edit and delete icons or the order icon. Clicks on those two icons go through
 * operateMsg to the listener from setCallback, tagged 1 for edit and 2 for delete. Row text uses
 * the English field only for type "1" templates when LanguageUtil.isEnglish reports true.
 */
package com.sd.quantum.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalQuickMsg;

import java.util.ArrayList;
import java.util.List;

import unnamed.LanguageUtil;
import unnamed.MsgOperationListener;

/**
 * 消息模板编辑的适配器
 */
public class MsgFormManagerAdapter extends BaseAdapter {
	private static String TAG = "MsgFormManagerAdapter"; // log tag
	private Context mContext; // 上下文
	private List<LocalQuickMsg> mList = new ArrayList<>(); // 数据集合
	private boolean edit = false; // 编辑模式为true，编辑模式下item右侧会出现删除和编辑两个按钮，否则出现的是排序图标
	private MsgOperationListener callback; // 操作消息的回调

	// 构造方法，传入数据
	public MsgFormManagerAdapter(Context context,List<LocalQuickMsg> msgList) {
		this.mContext = context;
		// A null list becomes an empty one so getCount and getView never touch null; a non-null
		// list is kept by reference, so the caller's later changes to it appear once the list
		// redraws.
		if(null == msgList){
			this.mList = new ArrayList<>();
		}else{
			this.mList = msgList;
		}
	}

	/**
	 * 切换item的编辑模式
	 */
	public void toggleEditMode(){
		edit = !edit;
		// Icon visibility is only set inside getView, so without this call rows already on screen
		// would keep the old mode's icons.
		notifyDataSetChanged();
	}

	/**
	 * 当前是否是编辑模式?
	 * @return
	 */
	public boolean isEditMode() {
		return edit;
	}

	/**
	 * 设置适配器的数据
	 * @param msgList
	 */
	public void setMsgList(List<LocalQuickMsg> msgList) {
		if(null == msgList){
			this.mList = new ArrayList<>();
		}else{
			this.mList = msgList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// 获取当前位置的消息模板数据
		final LocalQuickMsg msg = mList.get(position);
		// With no row free to reuse, a new one is inflated and its views cached in a holder kept
		// as the tag; reused rows read it back with getTag.
		if(null == convertView){
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quick_msg_manage,null);
			// 缓存子项布局中需要操作的控件，避免重复findViewById
			holder.msgText = convertView.findViewById(R.id.tv_form_msg);
			holder.editIcon = convertView.findViewById(R.id.iv_msg_form_edit);
			holder.deleteIcon = convertView.findViewById(R.id.iv_msg_form_delete);
			holder.orderDownIcon = convertView.findViewById(R.id.iv_msg_order_down);
			convertView.setTag(holder);
		}else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// All three icons are set in both branches because a reused row may still show the other
		// mode.
		if (isEditMode()){
			// 编辑模式，就显示删除和编辑按钮，隐藏排序图标
			holder.orderDownIcon.setVisibility(View.GONE);
			holder.editIcon.setVisibility(View.VISIBLE);
			holder.deleteIcon.setVisibility(View.VISIBLE);
		}else{
			// 如果不处于编辑模式，就隐藏删除和编辑按钮，显示出排序图标
			holder.orderDownIcon.setVisibility(View.VISIBLE);
			holder.editIcon.setVisibility(View.GONE);
			holder.deleteIcon.setVisibility(View.GONE);
		}
		// 操作类型：1 编辑，2 删除
		holder.editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are replaced on every getView, so a reused row reports the template
				// now at its position rather than the one it was built for.
				MsgFormManagerAdapter.this.operateMsg(msg,1);
			}
		});
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgFormManagerAdapter.this.operateMsg(msg,2);
			}
		});
		// 英文环境下且消息类型为"1"时显示英文内容；其他情况，都是中文
		if(LanguageUtil.isEnglish(mContext) && "1".equals(msg.getMsgType())){
			holder.msgText.setText(msg.getMsgEn());
		}else {
			holder.msgText.setText(msg.getMsg());
		}
		return convertView;
	}

	public static class ItemViewHolder{
		public TextView msgText;
		public ImageView orderDownIcon;
		public ImageView editIcon;
		public ImageView deleteIcon;
	}

	/**
	 * 设置事件监听的回调
	 * @param callback
	 */
	public void setCallback(MsgOperationListener callback){
		this.callback = callback;
	}

	/**
	 * 消息操作的分发处理
	 * @param msg
	 * @param operate
	 */
	private void operateMsg(LocalQuickMsg msg, int operate) {
		if(callback != null){
			callback.onOperate(msg,operate);
		}
	}
}
