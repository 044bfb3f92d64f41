package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.Constant;
import com.sd.quantum.email.gdmy.R;

/**
 * The picture that was tapped in a mail's web view (Constant.IMGSRC), shown whole; a tap closes it.
 */
public class ImagePreActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_single_preview);
        ImageView imageView = findViewById(R.id.iv_single_preview);
        imageView.setOnClickListener(v -> onBackPressed());
        Glide.with(this).load(getIntent().getStringExtra(Constant.IMGSRC))
                .error(R.drawable.bga_pp_ic_holder_dark)
                .into(imageView);
    }
}
