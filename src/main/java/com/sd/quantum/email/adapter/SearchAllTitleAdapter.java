/*
 * Lists titles for a search over all folders, drawing the selected one larger and bold. Titles
 * come from the constructor or setTitles, and each bean's isSelect flag decides its style, so the
 * selection lives in the beans rather than in the adapter. Tapping a title's text hands its
 * position and bean to the listener from setItemClickListener.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.bean.SearchAllTitleBean;
import com.sd.quantum.email.gdmy.R;

import java.util.List;

/**
 * 信件搜索全部文件夹的适配器
 */
public class SearchAllTitleAdapter extends RecyclerView.Adapter<SearchAllTitleAdapter.RecyclerHolder> {
	public Context context; // 上下文
	public List<SearchAllTitleBean> titles; // 数据
	public ItemClickListener itemClickListener; // 点击事件监听
	public interface ItemClickListener{
		void onItemClick(int position, SearchAllTitleBean title);
	}
	public SearchAllTitleAdapter(Context context, List<SearchAllTitleBean> titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getItemCount() {
		if(titles != null){
			return titles.size();
		}else{
			return 0;
		}
	}

	@NonNull
	@Override
	public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.search_title_item, parent, false);
		return new RecyclerHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
		final SearchAllTitleBean titleBean = titles.get(position);
		// 标题文字
		final String title = titleBean.getTitle();
		RecyclerHolder.getTitleView(holder).setText(title);
		// 选中的标题放大并加粗
		if(titleBean.isSelect()){
			// setTextSize(float) reads the number as sp, so selected titles are 18sp and others
			// 16sp; both branches set size and typeface since holders are reused.
			RecyclerHolder.getTitleView(holder).setTextSize(18);
			// A null typeface with a style keeps the default family in that style.
			RecyclerHolder.getTitleView(holder).setTypeface(null, Typeface.BOLD);
		}else{
			RecyclerHolder.getTitleView(holder).setTextSize(16);
			RecyclerHolder.getTitleView(holder).setTypeface(null, Typeface.NORMAL);
		}
		RecyclerHolder.getTitleView(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the value at bind time; setTitles rebinds every row, so it stays
				// current after changes made through that method.
				itemClickListener.onItemClick(position,titleBean);
			}
		});
	}

	/**
	 * 设置数据
	 * @param titles
	 */
	public void setTitles(List<SearchAllTitleBean> titles) {
		// Changing isSelect on beans in place also needs a notify call, since the style is only
		// applied while binding.
		this.titles = titles;
		notifyDataSetChanged();
	}

	/**
	 * 设置点击事件的监听
	 * @param listener
	 */
	public void setItemClickListener(ItemClickListener listener){
		this.itemClickListener = listener;
	}

	public static ItemClickListener getItemClickListener(SearchAllTitleAdapter adapter){
		return adapter.itemClickListener;
	}

	/**
	 * ViewHolder for recycler view
	 */
	public class RecyclerHolder extends RecyclerView.ViewHolder{
		private final TextView tv_title;
		private RecyclerHolder(View itemView) {
			super(itemView);
			tv_title = itemView.findViewById(R.id.tv_title);
		}

		public static TextView getTitleView(SearchAllTitleAdapter.RecyclerHolder holder){
			return holder.tv_title;
		}
	}
}
