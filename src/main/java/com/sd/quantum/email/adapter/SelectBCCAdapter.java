/*
 * Lists blind-copy candidates with a select icon each, using the same row layout as the other
 * pickers. The list is given to the constructor and may be null, which gives no rows. Each
 * LocalBc's isSelect flag chooses the icon while binding, and tapping the icon passes the entry
 * and its position to the listener from setSelectUserCallback; the adapter never toggles the flag,
 * so it has to change elsewhere and be followed by a notify for the icon to update.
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
import com.sd.quantum.email.table.LocalBc;

import java.util.List;

/**
 * 密送通讯录的适配器
 */
public class SelectBCCAdapter extends RecyclerView.Adapter<SelectBCCAdapter.RecyclerHolder> {
	public Context context; // 上下文
	/**
	 * Kept by reference from the constructor; there is no setter, so refreshing means changing
	 * this list or field and then calling a notify method.
	 */
	public List<LocalBc> bccList; // 密送的集合

	public BccSelectListener selectCallback; // 选择密送的回调

	public interface BccSelectListener{
		void onBccSelected(LocalBc to, int position);
	}

	public SelectBCCAdapter(Context context,List<LocalBc> bccList) {
		this.context = context;
		this.bccList = bccList;
	}

	@Override
	public int getItemCount() {
		if(bccList == null){
			return 0;
		}else{
			return bccList.size();
		}
	}

	@NonNull
	@Override
	public SelectBCCAdapter.RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflating with the parent and false applies the RecyclerView's layout params without
		// attaching the row; RecyclerView attaches it itself.
		View itemView = LayoutInflater.from(context).inflate(R.layout.select_user_item, parent, false);
		return new SelectBCCAdapter.RecyclerHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull SelectBCCAdapter.RecyclerHolder holder,
								 @SuppressLint("RecyclerView") int position) {
		// 获取当前位置的密送实体数据
		final LocalBc bcc = bccList.get(position);
		// 设置view显示的状态，设置为选中还是未选中
		if(bcc.isSelect()){
			// The icon is set in both branches because holders are reused across positions with
			// different flags.
			RecyclerHolder.getIconView(holder).setBackground(context.getDrawable(R.drawable.user_selected_all));
		}else{
			RecyclerHolder.getIconView(holder).setBackground(context.getDrawable(R.drawable.user_unselect));
		}
		// 密送接收者的昵称
		final String nickname = bcc.getNickname();
		// 如果nickname不为空，就设置nickname到文字显示的UI，否则设置为地址
		RecyclerHolder.getNicknameView(holder).setText(TextUtils.isEmpty(nickname) ? bcc.getAddress() : nickname);
		// 设置密送接收者的email的地址
		RecyclerHolder.getAddressView(holder).setText(bcc.getAddress());
		// 如果是最后一条，就隐藏底部横线，否则就显示
		if(position == getItemCount() -1){
			// getItemCount is read during each bind, e.g. with 2 entries position 1 hides its
			// divider and position 0 shows it.
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.GONE);
		}else{
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.VISIBLE);
		}
		// 点击选择图标时回调
		RecyclerHolder.getIconView(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position is the one captured when the row was bound.
				selectCallback.onBccSelected(bcc,position);
			}
		});
	}

	/**
	 * ViewHolder for recycler view
	 */
	public class RecyclerHolder extends RecyclerView.ViewHolder{
		private final TextView tv_email_nickname/*接收者昵称*/,
				tv_email_address/*接收者地址*/;
		private final ImageView iv_select_user/*接收者的icon*/;

		private final View v_bottom_line;
		/**
		 * Views are found once per holder so rebinding only sets values.
		 */
		private RecyclerHolder(View itemView) {
			super(itemView);
			iv_select_user = itemView.findViewById(R.id.iv_select_user);
			tv_email_nickname = itemView.findViewById(R.id.tv_email_nickname);
			tv_email_address = itemView.findViewById(R.id.tv_email_address);
			v_bottom_line = itemView.findViewById(R.id.v_bottom_line);
		}

		public static ImageView getIconView(SelectBCCAdapter.RecyclerHolder holder){
			return holder.iv_select_user;
		}

		public static TextView getAddressView(SelectBCCAdapter.RecyclerHolder holder){
			return holder.tv_email_address;
		}

		public static TextView getNicknameView(SelectBCCAdapter.RecyclerHolder holder){
			return holder.tv_email_nickname;
		}

		public static View getBottomLineView(SelectBCCAdapter.RecyclerHolder holder){
			return holder.v_bottom_line;
		}
	}

	public void setSelectUserCallback(SelectBCCAdapter.BccSelectListener listener){
		selectCallback = listener;
	}

	public static SelectBCCAdapter.BccSelectListener getSelectCallback(SelectBCCAdapter adapter){
		return adapter.selectCallback;
	}
}
