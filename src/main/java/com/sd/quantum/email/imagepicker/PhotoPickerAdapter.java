/*
 * Backs a three-column photo grid. Each cell is a square FrameLayout with a center-cropped Glide
 * image and a corner mark showing the photo's place in the pick order. The adapter keeps its own
 * copy of the picked list, matched by path through PhotoEntity.equals, so picks survive setData.
 * Each tap toggles a photo, redraws every cell so the numbers shift, then tells both listeners.
 */
package com.sd.quantum.email.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeColorUtil;

/**
 * The photo picker's grid: square pictures of a folder; a tap picks or unpicks one, and the listeners hear the
 * count and the picked photos.
 */
public class PhotoPickerAdapter extends BaseAdapter {

    public interface OnCountChangeListener {
        void onCountChange(int currentCount);
    }

    public interface OnSelectChangeListener {
        void onSelectChange(List<PhotoEntity> selectedPhotoList);
    }

    private final Context context;
    private List<PhotoEntity> photos;
    /**
     * A copy of the caller's list; getSelectedPhotos and the select listener get this live list,
     * not a snapshot.
     */
    private final List<PhotoEntity> selected;
    private OnCountChangeListener countListener;
    private OnSelectChangeListener selectListener;

    public PhotoPickerAdapter(List<PhotoEntity> photos, List<PhotoEntity> selected, Context context) {
        this.photos = photos;
        this.selected = selected == null ? new ArrayList<>() : new ArrayList<>(selected);
        this.context = context;
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        countListener = listener;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectListener = listener;
    }

    /**
     * Shows the photos of a folder; the picked ones stay picked.
     */
    public void setData(List<PhotoEntity> photos, String folderName) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public List<PhotoEntity> getSelectedPhotos() {
        return selected;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        // Side is a third of the grid's current width, e.g. 1080 px gives 360 px cells.
        int side = parent.getWidth() / 3;
        if (cell == null) {
            cell = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image);
            TextView mark = new TextView(context);
            mark.setGravity(Gravity.CENTER);
            mark.setTextColor(Color.WHITE);
            // The mark is a quarter of the side (90 px for a 360 px cell), set only when the cell
            // is created, so a recycled cell keeps the mark size of its first layout.
            int size = side / 4;
            cell.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        // Reset on every bind, recycled cells included, so the cell follows the grid's width.
        cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
        PhotoEntity photo = photos.get(position);
        Glide.with(context).load(photo.getPath()).into((ImageView) cell.getChildAt(0));
        TextView mark = (TextView) cell.getChildAt(1);
        // indexOf compares paths, so a photo picked in another folder shows its number here too;
        // -1 means not picked.
        int index = selected.indexOf(photo);
        mark.setText(index < 0 ? "" : String.valueOf(index + 1));
        // Unpicked cells get a translucent black mark, picked ones the theme color.
        mark.setBackgroundColor(index < 0 ? 0x66000000 : ThemeColorUtil.getThemeColor(context));
        cell.setOnClickListener(v -> {
            // remove returning false means the photo was not picked, so it is appended; pick order
            // gives the numbers, and unpicking one renumbers those after it.
            if (!selected.remove(photo)) {
                selected.add(photo);
            }
            notifyDataSetChanged();
            if (countListener != null) countListener.onCountChange(selected.size());
            if (selectListener != null) selectListener.onSelectChange(selected);
        });
        return cell;
    }
}
