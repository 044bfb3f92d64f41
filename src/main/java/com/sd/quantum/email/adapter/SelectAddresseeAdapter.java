/*
 * Lists address book entries, each with a select icon, for picking recipients. The constructor
 * supplies the list; each LocalTo carries its own isSelect flag, which onBindViewHolder turns into
 * the selected or unselected icon. Tapping the icon sends the entry and its position to the
 * listener from setSelectUserCallback. Nothing here changes the flag, so the icon only changes
 * after the flag is updated elsewhere and the adapter is notified.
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
import com.sd.quantum.email.table.LocalTo;

import java.util.List;

/**
 * 通讯录集合显示的适配器
 */
public class SelectAddresseeAdapter extends RecyclerView.Adapter<SelectAddresseeAdapter.RecyclerHolder> {
	public Context context; // 上下文
	/**
	 * No setter replaces this list; new data means changing this list or field and then calling a
	 * notify method.
	 */
	public List<LocalTo> addressees; // 通讯录
	public AddresseeSelectListener selectCallback; // 选择通讯录回调

	/**
	 * 回调选择通讯录
	 */
	public interface AddresseeSelectListener{
		void onAddresseeSelected(LocalTo to, int position);
	}

	public SelectAddresseeAdapter(Context context, List<LocalTo> addressees) {
		this.context = context;
		this.addressees = addressees;
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows instead of failing.
		if(addressees == null){
			return 0;
		}else{
			return addressees.size();
		}
	}

	@NonNull
	@Override
	public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The same row layout serves the CC and BCC pickers, so their holders find the same view
		// ids.
		View itemView = LayoutInflater.from(context).inflate(R.layout.select_user_item, parent, false);
		return new RecyclerHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
		// 获取当前位置的通讯录实体,根据选中状态设置图标
		final LocalTo addressee = addressees.get(position);
		// Both icon states are set on each bind because a reused holder may carry the other state.
		if(addressee.isSelect()){
			RecyclerHolder.getIconView(holder).setBackground(context.getDrawable(R.drawable.user_selected_all));
		}else{
			RecyclerHolder.getIconView(holder).setBackground(context.getDrawable(R.drawable.user_unselect));
		}
		// An empty or null nickname falls back to the address, so such a row shows the address on
		// both lines.
		final String nickname = addressee.getNickname();
		// 显示收件人的昵称
		RecyclerHolder.getNicknameView(holder).setText(TextUtils.isEmpty(nickname) ? addressee.getAddress() : nickname);
		// 显示收件人的地址
		RecyclerHolder.getAddressView(holder).setText(addressee.getAddress());
		// 如果是最后一名，就隐藏底部横线
		if(position == getItemCount() -1){
			// E.g. with 4 entries only position 3 hides its divider; the other branch restores it
			// on reused holders.
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.GONE);
		}else{
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.VISIBLE);
		}
		// 给选择图标设置点击事件的监听，转发到回调
		RecyclerHolder.getIconView(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured at bind time and handed to the listener along with the
				// entry.
				selectCallback.onAddresseeSelected(addressee,position);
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

		public static ImageView getIconView(SelectAddresseeAdapter.RecyclerHolder holder){
			return holder.iv_select_user;
		}

		public static TextView getAddressView(SelectAddresseeAdapter.RecyclerHolder holder){
			return holder.tv_email_address;
		}

		public static TextView getNicknameView(SelectAddresseeAdapter.RecyclerHolder holder){
			return holder.tv_email_nickname;
		}

		public static View getBottomLineView(SelectAddresseeAdapter.RecyclerHolder holder){
			return holder.v_bottom_line;
		}
	}

	public void setSelectUserCallback(AddresseeSelectListener listener){
		selectCallback = listener;
	}

	public static AddresseeSelectListener getSelectCallback(SelectAddresseeAdapter adapter){
		return adapter.selectCallback;
	}
}
