/*
 * Crop screen that reads a source path, an output path and an aspect code from its intent extras.
 * It shows a downscaled copy of the source in a CropImageView and, on completion, writes the
 * cropped bitmap to the output path. The rotate and cancel buttons act on the view or close the
 * screen. The decoded bitmap is recycled in onDestroy.
 */
package com.misavan.xjwifi.ui.common.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.util.BitmapUtil;

public class SurfaceViewActivity extends Activity implements
        View.OnClickListener {
    private CropImageView dragImageView;
    private String imageFilePath;
    private String odlImageFilePath;
    private int aspect;
    private Button completeButton, rotateButton, cancelButton;
    private Bitmap bm;

    public SurfaceViewActivity() {
        super();
        bm = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.websurface);

        Bundle bundle = this.getIntent().getExtras();
        imageFilePath = bundle.getString("imageFilePath");
        odlImageFilePath = bundle.getString("odlImageFilePath");
        // getInt gives 0 when the extra is missing, which later selects a square crop.
        aspect = bundle.getInt("aspect");


        initView();
    }

    private void initView() {
        dragImageView = (CropImageView) findViewById(R.id.image);
        completeButton = (Button) findViewById(R.id.complete_butt);
        completeButton.setOnClickListener(this);

        rotateButton = (Button) findViewById(R.id.rotate_butt);
        rotateButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.cancel_butt);
        cancelButton.setOnClickListener(this);

        BitmapFactory.Options options = new BitmapFactory.Options();


        try {
            // Sample size 2 halves width and height, so a 4000x3000 photo decodes as 2000x1500; on
            // OutOfMemoryError, bm stays null and the view is given null.
            options.inSampleSize = 2;
            bm = BitmapFactory.decodeFile(odlImageFilePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        dragImageView.setImageBitmap(bm);

        // -1 leaves the crop box free; 43 fixes it at 4:3; any other value, such as UpPhoto's
        // default 11 or a missing extra's 0, fixes it at 1:1.
        if (aspect != -1) {
            if (aspect == 43) {
                dragImageView.setAspectRatio(4, 3);
            } else {
                dragImageView.setAspectRatio(1, 1);
            }
            dragImageView.setFixedAspectRatio(true);
        }

        dragImageView.setGuidelines(1);


    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_butt:
                this.finish();
                break;
            case R.id.rotate_butt:
                // Each press turns the image a quarter turn.
                dragImageView.rotateImage(90);
                break;
            case R.id.complete_butt:
                // The file is written before finishing; the ok extra then tells UpPhoto to upload
                // imageFilePath.
                savePhoto(dragImageView.getCroppedImage());

                Intent intent = new Intent();
                intent.putExtra("ok", true);
                // UpPhoto reads only the ok extra, not this code. Cancel finishes without a
                // result, which arrives as RESULT_CANCELED with null data.
                setResult(1, intent);
                this.finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoded pixels at most once and drops the reference.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            bm = null;
        }
    }

    public void savePhoto(Bitmap bitmap) {
        // Writes to the output path taken from the intent, at quality 100.
        BitmapUtil.compressByQuality(imageFilePath, bitmap, 100);
    }
}
