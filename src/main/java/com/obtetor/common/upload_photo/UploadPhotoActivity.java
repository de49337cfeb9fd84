/*
 * Gets a photo from the camera or the gallery and returns a resized JPEG copy to the calling
 * activity. The "type" extra chooses the source directly; with no extras, a dialog lets the user
 * choose. onActivityResult loads the chosen image asynchronously, and saveMyBitmap scales it so
 * its longer side is at most the screen width and writes it to a temp file. The file's path goes
 * back as the "imagePath" extra with RESULT_OK. Cancelling, pressing back or any failure ends
 * through processBack or finish with no result set, so the caller sees RESULT_CANCELED. The
 * isOnTouch flag decides whether dismissing a dialog also closes the activity, so button handlers
 * clear it before they dismiss.
 */
package com.obtetor.common.upload_photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MLogUtil;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传头像 Activity .
 */
public class UploadPhotoActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which intent produced the result.
     */
    private final int REQUEST_IMAGE_CAPTURE = 0x4232;

    private final int REQUEST_PHOTO_PICKED_WITH_DATA = 0x4231;

    /**
     * Temp files are named TEMP_DIR plus the current millisecond time plus this suffix.
     */
    private final String IMAGE_SUFFIX = ".jpg";

    private int resultCode = 0;
    /** 类型 0：拍照，1：从相册选择 , 其他:弹出选择对话框. */
    private int type = 2;

    CropImageView cropImageView;

    Bitmap croppedImage;

    /** 对话框关闭时是否结束页面. */
    private boolean isOnTouch;

    /** 是否已打开拍照/相册或选择对话框. */
    private boolean isBack;

    /**
     * show_choose_photo_dialog is kept so onClick can dismiss it; show_upload_photo_dialog belongs
     * to the crop flow.
     */
    private AlertDialog show_upload_photo_dialog,show_choose_photo_dialog;

    /** 比例 X . */
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;

    /** 比例 Y . */
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

    /**
     * Equal X and Y values give the crop view a fixed square frame.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 100;
    private static final int ROTATE_NINETY_DEGREES = 90;

    private static final int DEFAULT_CHANG_WIDTH = 74;
    private static final int DEFAULT_CHANG_HEIGHT = 100;

    private static final int ON_TOUCH = 1;

    private TopView topView;

    /** 保存图片路径. */
    private String tempImagePath;

    /** 屏幕宽度. */
    private int SCREEN_WIDTH;

    private MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
    /**
     * Latest loaded or cropped bitmap; it is recycled before a new result is handled and in
     * onDestroy.
     */
    private Bitmap bitMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
        setContentView(R.layout.upload_null);
        topView = new TopView(this);
        topView.setTitle(R.string.upload_photo);

        isBack = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without "type" opens the
            // camera, while no bundle at all keeps 2 and shows the dialog.
            type = bundle.getInt("type");
        }

        // Screen width is the cap on the longer side in saveMyBitmap.
        SCREEN_WIDTH = MGlobalStatic.sScreenWidth;

        if (type == 0) {
            doTakePhoto();
            isBack = true;
            isOnTouch = false;
        } else if(type==1) {
            doSelectImageFromLoacal();
            isBack = true;
            isOnTouch = false;
        }else{

            isBack = false;
        }

        // Only the dialog path still has isBack false here; it is set true before the dialog
        // opens.
        if(!isBack){
            isBack = true;
            initChooseImageDialog();
        }

    }

    protected void initChooseImageDialog() {

        // With isOnTouch true, any dismissal of the dialog (outside touch, back key or Cancel)
        // finishes the activity.
        isOnTouch = true;
        View convertView = getLayoutInflater().inflate(R.layout.choose_photo,null);
        Button take_photos = (Button)convertView.findViewById(R.id.take_photos);
        Button find_albums = (Button)convertView.findViewById(R.id.find_albums);
        take_photos.setOnClickListener(this);
        find_albums.setOnClickListener(this);
        show_choose_photo_dialog = new AlertDialog.Builder(this).setTitle(
                getResources().getString(R.string.choose_photo)).
                setView(convertView).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).show();

        // Button clicks clear isOnTouch before dismissing, so their dismissal does not close the
        // activity.
        show_choose_photo_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(isOnTouch){
                    processBack();
                }
            }
        });


    }

    /**
     * 拍照 .
     */
    protected void doTakePhoto() {

        // Each attempt gets a new path; the camera writes its full image there through
        // EXTRA_OUTPUT, and saveMyBitmap later overwrites the same file with the resized copy.
        tempImagePath = MGlobalStatic.TEMP_DIR + System.currentTimeMillis() + IMAGE_SUFFIX;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempImagePath)));
        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * 从本地 相册中选择照片 .
     */
    private void doSelectImageFromLoacal() {

        // A gallery pick returns its own URI; this path only receives the saved copy.
        tempImagePath = MGlobalStatic.TEMP_DIR + System.currentTimeMillis() + IMAGE_SUFFIX;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent selectPhotoFromBoxIntent = Intent.createChooser(intent,
                getResources().getString(R.string.choose_photo));
        startActivityForResult(selectPhotoFromBoxIntent,
                REQUEST_PHOTO_PICKED_WITH_DATA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photos:
                // The flags change before dismiss() so onDismiss sees isOnTouch false and leaves
                // the activity open for the launched intent.
                isBack = false;
                isOnTouch = false;
                show_choose_photo_dialog.dismiss();
                doTakePhoto();
                break;
            case R.id.find_albums:
                isBack = false;
                isOnTouch = false;
                show_choose_photo_dialog.dismiss();
                doSelectImageFromLoacal();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker gives a non-OK code and ends the activity with no result.
        if (resultCode != RESULT_OK) {
            processBack();
        } else {

            // Frees the bitmap from any earlier result before a new one is loaded.
            if (bitMap != null && !bitMap.isRecycled()) {
                bitMap.recycle();
            }
            String photoFilePath = "";
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // 保存拍照图片
                if (MStringUtil.isOK(tempImagePath)) {
                    if (tempImagePath.startsWith("/")) {
                        photoFilePath = "file://" + tempImagePath;
                    } else {
                        photoFilePath = "file:///" + tempImagePath;
                    }
                }
            }else if (requestCode == REQUEST_PHOTO_PICKED_WITH_DATA) {
                if(data!=null){
                    Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        photoFilePath = selectedImageUri.toString();
                    }
                }
            }

            CXLOG.d("photo file path " + photoFilePath);
            // An empty path (missing temp path, or no data in the intent) shows the dataNull toast
            // and finishes.
            if (MStringUtil.isOK(photoFilePath)) {
                // The progress dialog stays until one of the loader callbacks cancels it.
                MProgressDialogUtil.show(UploadPhotoActivity.this);
                mAsyncImageLoaderUtil.loadImageAsync(photoFilePath, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        MProgressDialogUtil.cancel();
                        MToastUtil.show("图片保存失败，请重试");
                        // A load failure ends the activity with no result.
                        finish();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        // Cancellation only closes the dialog; the activity stays open.
                        MProgressDialogUtil.cancel();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                       MProgressDialogUtil.cancel();
                       bitMap = loadedImage;
                       // A null bitmap ends the activity with no result.
                       if(bitMap == null){
                           processBack();
                           return;
                       }

                        if (!saveMyBitmap(bitMap)) {
                            MToastUtil.show("图片保存失败，请重试");
                            finish();
                            return;
                        }
                        CXLOG.d("tempImagePath = -->" + tempImagePath);
                        Intent mIntent = new Intent();
                        // The caller gets the temp file path, not the source URI.
                        mIntent.putExtra("imagePath", tempImagePath);
                        UploadPhotoActivity.this.setResult(RESULT_OK, mIntent);
                        UploadPhotoActivity.this.finish();
                    }
                });

                } else {
                ErrorToast.dataNull();
                    processBack();
                }


            // super is called only on the RESULT_OK branch.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 图片截减 弹出框 .
     */
    private void initCropDialog() {

        // Builds the square crop dialog over bitMap. Cancel has no listener, so it only dismisses
        // the dialog, and onDismiss then finishes the activity because isOnTouch is true.
        isOnTouch = true;
        View convertView = getLayoutInflater().inflate(R.layout.upload_photo, null);
        cropImageView = (CropImageView) convertView.findViewById(R.id.upload_photo);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setImageBitmap(bitMap);
        show_upload_photo_dialog = new AlertDialog.Builder(UploadPhotoActivity.this).setTitle(
                getResources().getString(R.string.handle_photo)).setView(convertView)
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The cropped region replaces bitMap and is saved to the same temp
                                // path.
                                bitMap = cropImageView.getCroppedImage();
                                if (!saveMyBitmap(bitMap)) {
                                    MToastUtil.show("图片保存失败，请重试");
                                    finish();
                                    return;
                                }
                                CXLOG.d("tempImagePath = -->" + tempImagePath);
                                Intent mIntent = new Intent();
                                mIntent.putExtra("imagePath", tempImagePath);
                                UploadPhotoActivity.this.setResult(RESULT_OK, mIntent);
                                UploadPhotoActivity.this.finish();

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), null).show();

        show_upload_photo_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (isOnTouch) {
                    processBack();
                    return;
                }

            }
        });
    }

    /**
     * 保存 bitmap到本地 .
     * 
     * @param mBitmap bitmap .
     * @return false when the file can't be opened for writing .
     */
    public boolean saveMyBitmap(Bitmap mBitmap) {

        // A createNewFile error is only printed; the method fails only if the output stream cannot
        // be opened, and returns true once it opens, whatever compress, flush or close report.
        File f = new File(tempImagePath);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        Float floatValue;
        // x is the height-to-width ratio. Example with SCREEN_WIDTH 720: 1440x1080 gives x 0.75
        // and becomes 720x540; 1080x1440 gives x 1.333 and becomes 540x720. A square image takes
        // the first branch, and images within the screen width are left as they are.
        float x = (float)height/(float)width;
        int max = width>height?width:height;
        if(max==width&&width>SCREEN_WIDTH){
            floatValue = SCREEN_WIDTH*x;
            int scaledheight = floatValue.intValue();//必须用高宽分来算 法压缩图片
            mBitmap = resizeImage(mBitmap, SCREEN_WIDTH, scaledheight);
        }else if(max==height&&height>SCREEN_WIDTH){
            floatValue = SCREEN_WIDTH/x;
            int scaledwidth = floatValue.intValue();//必须用高宽分来算 法压缩图片
            mBitmap = resizeImage(mBitmap, scaledwidth, SCREEN_WIDTH);
        }
        // Written as JPEG at quality 70 whether or not the bitmap was resized.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
        try {
            fOut.flush();
            MLogUtil.d("mmo --> " + tempImagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Scales the width and height independently with a Matrix so the result is exactly w by h,
     * with filtering on. Example: 1440x1080 to 720x540 scales both axes by 0.5. A null input
     * returns null.
     */
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {

        Bitmap BitmapOrg = bitmap;
        if(bitmap==null){
            return null;
        }
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        return resizedBitmap;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes without a result; the key event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            processBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出对话框 返回处理 .
     */

    private void processBack() {
        // Ends the activity without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onDestroy() {

        // Frees the last bitmap's memory before the activity is destroyed.
        if (bitMap != null && !bitMap.isRecycled()) {
            bitMap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume report to MobclickAgent as a pair.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
