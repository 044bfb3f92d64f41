/*
 * Shows each recipient of a mail with its read state in a RecyclerView. Data arrives through
 * setRecipients, which stores the list and rebinds every row; before that getItemCount reports
 * zero. onBindViewHolder reads one LocalTo per row and fills the views through RecyclerHolder's
 * static accessors: the nickname with the address as fallback, the address, the read time or
 * "---", an icon, text and color chosen by readStatus, and a divider hidden on the last row.
 */
package com.sd.quantum.email.adapter;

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
 * 已读和未读列表的展示的适配器
 */
public class ReadEmailStatusAdapter extends RecyclerView.Adapter<ReadEmailStatusAdapter.RecyclerHolder> {
	public Context context; // 上下文
	/**
	 * Null until setRecipients runs; assigning this public field directly skips the refresh that
	 * setRecipients triggers.
	 */
	public List<LocalTo> recipients; // 收件人集合
	public ReadEmailStatusAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// The null check covers the time before setRecipients; onBindViewHolder only gets
		// positions below this count, so it indexes the list without its own check.
		if (recipients !=null) {
			return recipients.size();
		} else {
			return 0;
		}
	}

	@NonNull
	@Override
	public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Passing the parent with false gives the row the RecyclerView's layout params while
		// leaving the attaching to the RecyclerView.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_read_email_status, parent, false);
		return new RecyclerHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
		// 获取当前控件的ToEntity实体
		final LocalTo to = recipients.get(position);
		// 获取收件人的nickname
		final String nickname = to.getNickname();
		// 收件人的昵称不为空则显示昵称,否则使用收件人的地址/email做为昵称显示
		RecyclerHolder.getNicknameView(holder).setText(TextUtils.isEmpty(nickname) ? to.getAddress() : nickname);
		// 显示收件人的email地址
		RecyclerHolder.getAddressView(holder).setText(to.getAddress());
		// 显示已读时间,如为空显示”---“
		RecyclerHolder.getDateView(holder).setText(TextUtils.isEmpty(to.getReadTime()) ? "---" : to.getReadTime());
		// Both branches set the divider because holders are reused: with 3 recipients position 2
		// hides it, and if that holder is next bound at position 0 the divider must show again.
		if(position == recipients.size() - 1){
			// 如果是最后一名就不显示底部横线
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.GONE);
		}else{
			// 其它情况都显示
			RecyclerHolder.getBottomLineView(holder).setVisibility(View.VISIBLE);
		}
		//把判断已读未读的icon写成了两个资源文件：已读 R.drawable.email_all_read和未读 R.drawable.en_email_unread
		if(to.getReadStatus() == 1){
			// 已读
			RecyclerHolder.getStatusIconView(holder).setBackground(context.getResources().getDrawable(R.drawable.email_all_read,null));
			RecyclerHolder.getStatusTextView(holder).setText(context.getResources().getString(R.string.watch_recipient_seen));
			// Icon, text and color are all set in each branch so a reused row never mixes the two
			// states.
			RecyclerHolder.getStatusTextView(holder).setTextColor(context.getResources().getColor(R.color.email_status_bg_line,null));
		}else{
			// 未读
			RecyclerHolder.getStatusIconView(holder).setBackground(context.getResources().getDrawable(R.drawable.en_email_unread,null));
			// Reached for every readStatus other than exactly 1, such as 0.
			RecyclerHolder.getStatusTextView(holder).setText(context.getResources().getString(R.string.watch_recipient_no_seen));
			RecyclerHolder.getStatusTextView(holder).setTextColor(context.getResources().getColor(R.color.select_user_item_text,null));
		}
	}

	/**
	 * 设置数据
	 * @param recipients
	 */
	public void setRecipients(List<LocalTo> recipients) {
		this.recipients = recipients;
		// A full rebind is needed because which row is last, and so which divider is hidden,
		// depends on the list size.
		notifyDataSetChanged();
	}

	// 选择用户的回调
	public interface SelectUserListener{
	}
	public void setSelectUserCallback(SelectUserListener listener){
	}

	/**
	 * ViewHolder for recycler view
	 */
	public class RecyclerHolder extends RecyclerView.ViewHolder{
		private final TextView tv_read_email_status/*已读/未读提示文字*/,
				tv_read_email_nickname/*昵称*/,
				tv_read_email_address/*邮箱*/,
				tv_read_email_date/*已读的时间，未读显示为---*/;
		private final ImageView iv_read_email_status/*已读/未读的图标*/;
		private final View v_read_email_bottom_line/*底部横线，最后一行不显示*/;
		/**
		 * Each child view is looked up once when the holder is made, so binding does not search
		 * the row again.
		 */
		private RecyclerHolder(View itemView) {
			super(itemView);
			// 已读/未读图标
			iv_read_email_status = itemView.findViewById(R.id.iv_read_email_status);
			// 昵称
			tv_read_email_nickname = itemView.findViewById(R.id.tv_read_email_nickname);
			// 已读/未读文字
			tv_read_email_status = itemView.findViewById(R.id.tv_read_email_status);
			// email
			tv_read_email_address = itemView.findViewById(R.id.tv_read_email_address);
			// 已读时间
			tv_read_email_date = itemView.findViewById(R.id.tv_read_email_date);
			// 底部横线
			v_read_email_bottom_line = itemView.findViewById(R.id.v_read_email_bottom_line);
		}

		/**
		 * These static accessors take the holder as an argument and only return its private final
		 * views.
		 */
		public static View getBottomLineView(ReadEmailStatusAdapter.RecyclerHolder holder){
			return holder.v_read_email_bottom_line;
		}

		public static ImageView getStatusIconView(ReadEmailStatusAdapter.RecyclerHolder holder){
			return holder.iv_read_email_status;
		}

		public static TextView getStatusTextView(ReadEmailStatusAdapter.RecyclerHolder holder){
			return holder.tv_read_email_status;
		}

		public static TextView getNicknameView(ReadEmailStatusAdapter.RecyclerHolder holder){
			return holder.tv_read_email_nickname;
		}

		public static TextView getAddressView(ReadEmailStatusAdapter.RecyclerHolder holder){
			return holder.tv_read_email_address;
		}

		public static TextView getDateView(ReadEmailStatusAdapter.RecyclerHolder holder){
			return holder.tv_read_email_date;
		}
	}
}
