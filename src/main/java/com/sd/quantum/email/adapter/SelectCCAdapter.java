/*
 * Lists carbon-copy candidates for picking, each row showing a select icon, a name and an address.
 * The constructor supplies the list; per row, onBindViewHolder maps the LocalCc's isSelect flag to
 * an icon, falls back to the address when the nickname is empty, and hides the divider on the last
 * row. Tapping the icon reports the entry and its bind-time position to the listener from
 * setSelectUserCallback, which is where any change to the selection has to happen.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalCc;

import java.util.List;

/**
 * 展示选择抄送人的适配器
 */
public class SelectCCAdapter extends RecyclerView.Adapter<SelectCCAdapter.RecyclerHolder> {
	public Context context; // 上下文
	/**
	 * A null list is allowed and yields zero rows in getItemCount.
	 */
	public List<LocalCc> ccList; // 抄送人集合

	public CcSelectListener selectCallback; // 选择抄送人的回调监听

	public interface CcSelectListener{
		void onCcSelected(LocalCc to, int position);
	}

	public SelectCCAdapter(Context context,List<LocalCc> ccList) {
		this.context = context;
		this.ccList = ccList;
	}

	@Override
	public int getItemCount() {
		if(ccList == null){
			return 0;
		}else{
			return ccList.size();
		}
	}

	@NonNull
	@Override
	public SelectCCAdapter.RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Shares select_user_item with the other pickers, so the holder looks up the same ids.
		View itemView = LayoutInflater.from(context).inflate(R.layout.select_user_item, parent, false);
		return new SelectCCAdapter.RecyclerHolder(itemView);
	}

	/***
	 * 绑定实体数据到item子项View
	 * @param holder
	 * @param position
	 */
	@Override
	public void onBindViewHolder(@NonNull SelectCCAdapter.RecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
		// 获取当前位置的实体信息
		final LocalCc cc = ccList.get(position);
		// 根据选中状态设置图标
		if(cc.isSelect()){
			// Both states set a background so a holder reused from a selected row does not keep
			// that icon.
			RecyclerHolder.getIconView(holder).setBackground(context.getDrawable(R.drawable.user_selected_all));
		}else{
			RecyclerHolder.getIconView(holder).setBackground(context.getDrawable(R.drawable.user_unselect));
		}
		// 如果nickname不为空，就设置nickname到文字显示的UI，否则设置为地址
		final String nickname = cc.getNickname();
		// TextUtils.isEmpty treats null and "" alike, so either shows the address as the name.
		RecyclerHolder.getNicknameView(holder).setText(TextUtils.isEmpty(nickname) ? cc.getAddress() : nickname);
		// 抄送人的email地址
		RecyclerHolder.getAddressView(holder).setText(cc.getAddress());
		// 如果是最后一条，就隐藏底部横线，否则就显示
		if(position == getItemCount() -1){
			// Only position getItemCount() - 1 hides the line; with a single entry that is
			// position 0.
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.GONE);
		}else{
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.VISIBLE);
		}
		// 为icon设置点击事件的监听，转发到回调
		RecyclerHolder.getIconView(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry and position are the values captured at bind time.
				selectCallback.onCcSelected(cc,position);
			}
		});

	}
	/**
	 * ViewHolder for recycler view
	 */
	public class RecyclerHolder extends RecyclerView.ViewHolder{
		private final TextView tv_email_nickname,tv_email_address;
		private final ImageView iv_select_user;
		private final View v_bottom_line;
		private RecyclerHolder(View itemView) {
			super(itemView);
			iv_select_user = itemView.findViewById(R.id.iv_select_user);
			tv_email_nickname = itemView.findViewById(R.id.tv_email_nickname);
			tv_email_address = itemView.findViewById(R.id.tv_email_address);
			v_bottom_line = itemView.findViewById(R.id.v_bottom_line);
		}

		public static ImageView getIconView(SelectCCAdapter.RecyclerHolder holder){
			return holder.iv_select_user;
		}

		public static TextView getAddressView(SelectCCAdapter.RecyclerHolder holder){
			return holder.tv_email_address;
		}

		public static TextView getNicknameView(SelectCCAdapter.RecyclerHolder holder){
			return holder.tv_email_nickname;
		}

		public static View getBottomLineView(SelectCCAdapter.RecyclerHolder holder){
			return holder.v_bottom_line;
		}
	}

	//选择用户的回调
	public void setSelectUserCallback(SelectCCAdapter.CcSelectListener listener){
		selectCallback = listener;
	}

	/**
	 * Static getter returning the adapter's current listener, or null if none was set.
	 */
	public static SelectCCAdapter.CcSelectListener getSelectCallback(SelectCCAdapter adapter){
		return adapter.selectCallback;
	}
}
