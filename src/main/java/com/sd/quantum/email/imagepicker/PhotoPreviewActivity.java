/*
 * Shows the photos passed in PHOTO_LIST one at a time, starting with the first; tapping the photo
 * steps forward and wraps to the start after the last. Confirm posts a PhotoConfirmEvent on the
 * default EventBus and closes; back returns to the previous screen.
 */
package com.sd.quantum.email.imagepicker;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.event.PhotoConfirmEvent;
import com.sd.quantum.email.gdmy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The photos picked so far (PHOTO_LIST), one at a time; a tap shows the next. Confirm asks PhotoSelectActivity to
 * confirm the pick.
 */
public class PhotoPreviewActivity extends BaseActivity {

    private List<PhotoEntity> photos;
    private int current;
    private ImageView photoView;
    private TextView indexView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        photos = (List<PhotoEntity>) getIntent().getSerializableExtra("PHOTO_LIST");
        // A missing extra becomes an empty list, so show only sets the title.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photoView = findViewById(R.id.iv_photo_preview);
        indexView = findViewById(R.id.tv_photo_preview_index);
        findViewById(R.id.iv_photo_preview_back).setOnClickListener(v -> onBackPressed());
        photoView.setOnClickListener(v -> show(current + 1));
        findViewById(R.id.tv_photo_preview_confirm).setOnClickListener(v -> {
            EventBus.getDefault().post(new PhotoConfirmEvent());
            finish();
        });
        show(0);
    }

    /**
     * The title is the album's name (PHOTO_FOLDER_NAME) and the photo's place in the pick.
     */
    private void show(int index) {
        String folderName = getIntent().getStringExtra("PHOTO_FOLDER_NAME");
        String title = folderName == null ? "" : folderName + "  ";
        if (photos.isEmpty()) {
            indexView.setText(title);
            return;
        }
        // The modulo wraps the tap past the end: with 3 photos, index 3 becomes 0, so the title
        // goes from 3/3 back to 1/3.
        current = index % photos.size();
        indexView.setText(title + (current + 1) + "/" + photos.size());
        // A picture that fails to load shows the dark placeholder instead.
        Glide.with(this).load(photos.get(current).getPath()).error(R.drawable.bga_pp_ic_holder_dark).into(photoView);
    }
}
