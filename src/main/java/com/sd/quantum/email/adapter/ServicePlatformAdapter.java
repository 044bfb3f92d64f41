/*
 * Lists service platform addresses and marks the one in current use with a grey background.
 * setPlatforms supplies the list and rebinds every row; before it is called there are no rows.
 * Tapping a row's text reports the position and the address to the listener from
 * setSelectItemCallback.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalServicePlatform;

import java.util.List;

/**
 * 服务平台列表的适配器
 */
public class ServicePlatformAdapter extends RecyclerView.Adapter<ServicePlatformAdapter.RecyclerHolder> {
	public Context context; // 上下文
	public List<LocalServicePlatform> platforms; // 服务平台集合

	public PlatformSelectListener selectCallback;

	public interface PlatformSelectListener{
		void onPlatformSelected(int position,String address);
	}

	public ServicePlatformAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置服务平台数据
	 * @param platforms
	 */
	public void setPlatforms(List<LocalServicePlatform> platforms) {
		this.platforms = platforms;
		// A full rebind is needed because both the rows and which one is current may change.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Null before setPlatforms, which shows an empty list.
		if(platforms == null){
			return 0;
		}else{
			return platforms.size();
		}
	}

	@NonNull
	@Override
	public ServicePlatformAdapter.RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_service_platform, parent, false);
		return new ServicePlatformAdapter.RecyclerHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull ServicePlatformAdapter.RecyclerHolder holder, @SuppressLint("RecyclerView") final int position) {
		// 获取当前位置的ServicePlatform实体
		final LocalServicePlatform platform = platforms.get(position);
		// 获取ServicePlatform的地址
		final String address = platform.getPlatformAddress();
		// An empty or null address is shown as "", but the click callback below still receives the
		// raw value, which may be null.
		RecyclerHolder.getContentView(holder).setText(TextUtils.isEmpty(address) ? "" : address);
		// 如果是当前正在使用的服务商平台,则改变文字的背景色
		if(platform.isCurrentAddress()){
			// Both branches set a background so a reused holder drops the grey of the previously
			// current platform.
			RecyclerHolder.getContentView(holder).setBackgroundResource(R.color.grey_e6);
		}else{
			RecyclerHolder.getContentView(holder).setBackgroundResource(R.color.white);
		}
		// 设置点击事件，回调传入当前索引和平台地址
		RecyclerHolder.getContentView(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// address and position are the values captured at this bind.
				selectCallback.onPlatformSelected(position,address);
			}
		});
	}

	public class RecyclerHolder extends RecyclerView.ViewHolder{
		private final TextView tv_content;
		private final View v_service_bottom_line;

		/**
		 * Views are found once when the holder is built.
		 */
		private RecyclerHolder(View itemView) {
			super(itemView);
			tv_content = itemView.findViewById(R.id.tv_content);
			v_service_bottom_line = itemView.findViewById(R.id.v_service_bottom_line);
		}

		public static TextView getContentView(ServicePlatformAdapter.RecyclerHolder holder){
			return holder.tv_content;
		}
	}

	public void setSelectItemCallback(PlatformSelectListener listener){
		selectCallback = listener;
	}

	public static PlatformSelectListener getSelectCallback(ServicePlatformAdapter adapter){
		return adapter.selectCallback;
	}

}
