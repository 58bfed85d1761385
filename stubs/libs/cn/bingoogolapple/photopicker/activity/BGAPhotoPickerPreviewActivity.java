// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity):
// pages through the photos, a check box (un)selects the shown one, and the kept ones are returned.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class BGAPhotoPickerPreviewActivity extends Activity {
    private static final String EXTRA_PREVIEW_PHOTOS = "preview_photos";
    private static final String EXTRA_SELECTED_PHOTOS = "selected_photos";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "max_choose_count";
    private static final String EXTRA_POSITION = "position";

    private ArrayList<String> mSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> photos = intent.getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        mSelected = new ArrayList<>(intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS));
        int max = intent.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1);
        ViewPager pager = BGAPhotoPreviewActivity.pager(this, photos, intent.getIntExtra(EXTRA_POSITION, 0));

        CheckBox check = new CheckBox(this);
        check.setText("选择");
        check.setTextColor(Color.WHITE);
        check.setChecked(mSelected.contains(photos.get(pager.getCurrentItem())));
        check.setOnClickListener(v -> {
            String photo = photos.get(pager.getCurrentItem());
            if (!check.isChecked()) {
                mSelected.remove(photo);
            } else if (mSelected.size() < max) {
                mSelected.add(photo);
            } else {
                // The box is unchecked with no message, while the library shows a toast giving the
                // limit.
                check.setChecked(false);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                check.setChecked(mSelected.contains(photos.get(position)));
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finish());

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        bar.addView(check, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    /** 完成 and back both return the photos still selected. */
    @Override
    public void finish() {
        // In the library, only 完成 gives RESULT_OK; back gives RESULT_CANCELED with the same list.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, mSelected));
        super.finish();
    }

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }

    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, BGAPhotoPickerPreviewActivity.class);
        }

        public IntentBuilder previewPhotos(ArrayList<String> photos) {
            mIntent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS, photos);
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> photos) {
            mIntent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, photos);
            return this;
        }

        public IntentBuilder maxChooseCount(int count) {
            mIntent.putExtra(EXTRA_MAX_CHOOSE_COUNT, count);
            return this;
        }

        public IntentBuilder currentPosition(int position) {
            mIntent.putExtra(EXTRA_POSITION, position);
            return this;
        }

        /** Nothing differs after taking a photo here. */
        public IntentBuilder isFromTakePhoto(boolean isFromTakePhoto) {
            // The flag is dropped, while the library keeps it and returns it in the result intent.
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
