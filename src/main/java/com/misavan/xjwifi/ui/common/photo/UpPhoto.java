/*
 * Base activity for choosing a photo, cropping it and handing the file to a subclass for upload. A
 * subclass calls showPhotoDialog; its camera or album choice starts either the camera writing to
 * imageFilePath or a gallery picker. onActivityResult then sends the chosen file into the crop
 * screen as request 6 and, when that reports success, calls uploadImageFile with imageFilePath.
 * cropImage43 and cropImage11 use a system crop action instead, reported as request 2.
 * imageFilePath must be set before any of these start, because it is the camera output, the crop
 * output and the upload source.
 */
package com.misavan.xjwifi.ui.common.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.common.photo.SurfaceViewActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomPhotoDialog;

import java.io.File;

public abstract  class UpPhoto  extends Activity implements View.OnClickListener {
    protected String imageFilePath;
    protected Boolean isCropImage;

    private CustomPhotoDialog customPhotoDialog;
    private Context context;

    /**
     * Aspect code sent to the crop screen: 43 gives 4:3, -1 gives a free box, and anything else,
     * such as this default 11, gives 1:1.
     */
    private int cropImage = 11;

    public int getCropImage() {
        return cropImage;
    }

    public void setCropImage(int cropImage) {
        this.cropImage = cropImage;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }


    public void showPhotoDialog(Context context) {
        this.context = context;
        // The dialog is built with this activity as its listener; the context kept here is later
        // used to start the crop screen.
        customPhotoDialog = new CustomPhotoDialog(context, R.style.myDialog, this);
    }


    public void showPhotoDialog() {
        context = this;
        customPhotoDialog = new CustomPhotoDialog(context, R.style.myDialog, this);
    }


    public void closePhotoDialog() {
        if (customPhotoDialog != null && customPhotoDialog.isShowing()) {
            customPhotoDialog.dismiss();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes the dialog before leaving for the camera or the gallery.
            case R.id.photograph_btn:
                closePhotoDialog();
                startCamera();
                break;
            case R.id.album_btn:
                closePhotoDialog();
                startContent();
                break;
        }
    }

    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to imageFilePath rather than returning a thumbnail, and
        // request 0 reads that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageFilePath)));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult_(intent, 0);
    }


    public void startContent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Request 1 expects a content URI back; its file path is looked up in onActivityResult.
        intent.setDataAndType(
                android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult_(intent, 1);
    }

    /**
     * Every request here goes through this method, so a subclass can override how it is launched.
     */
    public void startActivityForResult_(Intent intent, int requestCode) {
        this.startActivityForResult(intent, requestCode);
    }

    public void startSurfaceViewActivity(String odlimageFilePath, int aspect) {
        Intent intent = new Intent();
        intent.putExtra("imageFilePath", imageFilePath);
        intent.putExtra("odlImageFilePath", odlimageFilePath);
        // The aspect extra carries the cropImage field; the crop screen writes its result to
        // imageFilePath.
        intent.putExtra("aspect", cropImage);
        intent.setClass(context, SurfaceViewActivity.class);
        startActivityForResult_(intent, 6);
    }



    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handler runs first, through onActivityResult_, before the request code is
        // dispatched.
        onActivityResult_(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {

                  // The camera's output file is both the source and the destination of the crop.
                  startSurfaceViewActivity(imageFilePath, cropImage);

                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Falls back to this activity when no showPhotoDialog call set a context.
                    if (context == null) {
                        context = this;
                    }
                    ContentResolver mContentResolver = context.getContentResolver();
                    String tmpPath = null;
                    if (mContentResolver != null) {
                        // Looks up the file path in the media DATA column of the picked URI.
                        Cursor cursor = mContentResolver.query(selectedImage,
                                filePathColumn, null, null, null);
                        if (cursor != null) {
                            try {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                // A missing column or an empty cursor leaves tmpPath null, and
                                // then no crop screen is started.
                                if (columnIndex >= 0 && cursor.moveToFirst()) {
                                    tmpPath = cursor.getString(columnIndex);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } else if (selectedImage != null) {
                        // Without a resolver, the URI's own path is used instead.
                        tmpPath = selectedImage.getPath();
                    }
                    if (tmpPath != null) {
                        startSurfaceViewActivity(tmpPath, cropImage);
                    }
                }
                break;
            case 2:

                // Uploaded only when the crop succeeded.
                if (resultCode == Activity.RESULT_OK) {
                    uploadImageFile(imageFilePath);
                }
                break;
            case 6:
                // A cancelled crop screen returns null data, so the result is false and nothing is
                // uploaded.
                Boolean result = (Boolean) (data != null && data.getBooleanExtra("ok", false));
                if (result == true) {
                    uploadImageFile(imageFilePath);
                }
                break;
        }
    }

    /**
     * Called with imageFilePath after a successful crop; the subclass does the upload.
     */
    public abstract void uploadImageFile(String imagePath);

    public void onActivityResult_(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public ContentResolver getContentResolver_() {
        return getContentResolver();
    }

    /**
     * Starts a system crop action fixed at 4:3 with an 800x600 output written to imageFilePath;
     * its result comes back as request 2. A null uri starts nothing.
     */
    public void cropImage43(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("output", Uri.fromFile(new File(imageFilePath)));
            int outputx = 800;
            int outputy = 600;
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", outputx);
            intent.putExtra("outputY", outputy);
            startActivityForResult_(intent, 2);

        }
    }

    /**
     * Same as cropImage43 but square, with an 800x800 output.
     */
    public void cropImage11(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("output", Uri.fromFile(new File(imageFilePath)));
            int outputxy = 800;
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", outputxy);
            intent.putExtra("outputY", outputxy);
            startActivityForResult_(intent, 2);

        }
    }
}
