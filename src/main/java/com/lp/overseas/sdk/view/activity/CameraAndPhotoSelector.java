/*
 * Shows a bottom-anchored picker where the user takes a photo or picks one from the gallery and
 * hands the picture's URI back to the calling activity. Both buttons go through openCamera or
 * openGallery, which first ask checkPermissions about the permission set for the API level. A
 * missing permission starts a request with code 0, and onRequestPermissionsResult reopens the same
 * source once all are granted, or else offers Settings or a toast. Camera results arrive under
 * request code 1 and gallery results under 2 in onActivityResult, which passes a URI to
 * returnResult to set the result and finish.
 */
package com.lp.overseas.sdk.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.sdk.core.GameSdkImpl;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.common.ToastUtil;
import app.log.AldLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打开相机和相册的 Activity
 */
public class CameraAndPhotoSelector extends BaseActivity {

    /**
     * Filled in onCreate from getCameraPermissions. onRequestPermissionsResult compares the
     * requested array to it with Arrays.equals, so it must hold exactly what checkPermissions
     * requested.
     */
    private String[]  cameraPermissions;//相机权限
    /**
     * Filled in onCreate from getGalleryPermissions and compared the same way to decide when to
     * reopen the gallery.
     */
    private String[]  galleryPermissions;//相册权限
    private TextView cancelView;//取消按钮
    private TextView cameraView;//相机按钮
    private TextView photoView;//相册按钮

    /**
     * 打开相机
     */
    private void openCamera(){
        // Below API 23 the tap does nothing: no intent starts and no result is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A false result means a permission request was just started, and the camera is
            // reopened from onRequestPermissionsResult instead.
            if (checkPermissions(this,true)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When no app can handle the capture intent, the tap is ignored and the selector
                // stays open.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Request code 1 selects the camera branch of onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    private void onCameraClick(View v) {
        openCamera();
    }

    private void onPhotoClick(View v) {
        openGallery(this);

    }

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * Matching uses String.equals through a list view of the array, so position does not matter;
     * it is true for CAMERA in either API-level camera set.
     */
    public static  boolean containsPermission(String[] permissions, String expectedPermission) {
        List<String> permissionList = Arrays.asList(permissions);
        return permissionList.contains(expectedPermission);
    }
    /**
     * 返回宿主
     */
    private void returnResult(Uri uri) {
        // The URI goes in as a Parcelable extra named "ALD_Uri" and may be null or empty,
        // depending on the path through onActivityResult. The caller has to check for result code
        // 143, not RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("ALD_Uri", uri);
        setResult(143, intent);
        finish();
    }
    @Override
    public int getOrientation() {
        return GameSdkImpl.getInstance().requestedOrientation;
    }
    // 测试权限
    public boolean checkPermissions(Activity activity,boolean isCamera) {
        // Returns true only when every permission of the chosen set is already granted. Otherwise
        // it starts a request with code 0 and returns false, so the caller stops and the flow
        // resumes in onRequestPermissionsResult. Example: on API 33 with CAMERA granted and
        // READ_MEDIA_IMAGES not, ddList holds one entry, both permissions are requested and the
        // result is false.
        String[] permissions;
        boolean result = false;
        if (isCamera){
            permissions = cameraPermissions;
        }else {
            permissions = galleryPermissions;
        }
        List<String> ddList = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ddList.add(permission);
            }
        }
        if (ddList.size() > 0) {
            // The whole set is requested, granted ones included: onRequestPermissionsResult compares
            // the requested array with the full set using Arrays.equals to reopen the camera or
            // the gallery.
            ActivityCompat.requestPermissions(activity, permissions, 0);
        } else {
            result = true;
        }
        return result;
    }
    /**
     * Every exit, including cancel and returnResult, plays the bottom slide animations looked up
     * by name.
     */
    @Override public void finish() {
        super.finish();
        int i = ResourceUtil.getResourceId(this, "anim", "ald_bottom_in");
        int j = ResourceUtil.getResourceId(this, "anim", "ald_bottom_out");
        overridePendingTransition(i, j);
    }

    // 获取权限
    public static  String[] getCameraPermissions(){
        // From API 33 (TIRAMISU), READ_MEDIA_IMAGES replaces the storage permissions. In both
        // branches the camera set is the gallery set plus CAMERA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA
            };
        }else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }
    }
    // 获取权限
    public static  String[] getGalleryPermissions(){
        // Because it lacks CAMERA, this set never equals the camera set, which lets
        // onRequestPermissionsResult tell the two requests apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES };
        }else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }
    // 打开相册
    public void openGallery(Activity activity){
        // Permissions are checked on this activity, but the picker is started from the activity
        // argument, and that activity's onActivityResult gets the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions(this,false)) {
                Intent selectImageIntent= new Intent(Intent.ACTION_PICK, null);
                selectImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    selectImageIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    selectImageIntent.setType("image/*");
                }
                // Request code 2 selects the gallery branch of onActivityResult.
                activity.startActivityForResult(selectImageIntent, 2);
            }
        }
    }
    // 显示提示面板
    public void showSettingsDialog(){
        // Reached when a permission looks permanently denied; all texts come from string resources
        // looked up by name.
        Resources res = getResources();
        String title = res.getString(ResourceUtil.getResourceId(this, "string", "ald_tip"));
        String content = res.getString(ResourceUtil.getResourceId(this, "string", "ald_permission_open_setting_tip"));
        String sure = res.getString(ResourceUtil.getResourceId(this, "string", "ald_setting"));
        String cancel = res.getString(ResourceUtil.getResourceId(this, "string", "ald_cancel"));
        getWindow().setWindowAnimations(ResourceUtil.getResourceId(this, "style", "AnimBottom"));
        DialogHelper.showPayDialog(this, title, content, sure, cancel)
                .setActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action button opens this app's details page in system Settings and
                        // closes the selector, so after granting there the user has to open the
                        // picker again.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Camera branch. A null data intent returns without setting a result or finishing, which
        // leaves the selector open. Data with neither a data URI nor extras returns an empty URI.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            // 返回图片地址
            if (data.getData() != null || data.getExtras() != null) {
                Bitmap bitmap = null;
                Uri uri = data.getData();
                if (uri != null) {
                    // The URI's path is read as a file. The bitmap only tests whether that file
                    // decodes, and on success the original URI is what gets returned.
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                }
                // With no data URI, or a path that does not decode, the extras are tried next. If
                // they give no saved image, the original uri, possibly null, is kept and a toast
                // shows.
                if (bitmap == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap photo = (Bitmap) bundle.get("data");
                        // The thumbnail is saved into the MediaStore so the host receives a
                        // content URI instead of a bitmap. Without a thumbnail, or when the save
                        // fails, there is no image.
                        String saved = photo == null ? null : MediaStore.Images.Media.insertImage(this.getContentResolver(), photo, null, null);
                        if (saved != null) {
                            uri = Uri.parse(saved);
                        } else {
                            ToastUtil.show(this, ResourceUtil.getResourceId(this, "string", "ald_no_found_image"));
                        }
                    } else {
                        ToastUtil.show(this, ResourceUtil.getResourceId(this, "string", "ald_no_found_image"));
                    }
                }
                // uri may still be null here, in which case the host receives a null extra.
                returnResult(uri);
                return;
            }
            // 返回空
            returnResult(Uri.parse(""));
        }
        // Gallery branch. resultCode is not read: a non-null data intent returns its data URI,
        // which may be null, and a null data intent returns an empty URI.
        if (requestCode == 2) {
            if (data != null) {
                returnResult(data.getData());
            } else {
                returnResult(Uri.parse(""));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, started by checkPermissions, is handled. An empty grantResults
        // leaves isGet true, but the empty permissions array then matches neither set, so nothing
        // opens.
        if (requestCode == 0) {
            boolean isGet = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                isGet = false;
                break;
            }
            if (isGet) {
                // The camera reopens only when the exact camera set was requested. That set holds
                // CAMERA on every API level, so it differs from the gallery set.
                if (containsPermission(permissions, Manifest.permission.CAMERA) && Arrays.equals(permissions, cameraPermissions)) {
                    openCamera();
                }
                // Reopens the gallery only when the requested array equals the gallery set element
                // for element.
                if (Arrays.equals(permissions, galleryPermissions)) {
                    openGallery(this);
                }
            } else {
                // When rationale is false for the denied permission and it is still not granted,
                // the denial is treated as permanent and the user is sent to Settings. Every other
                // case only shows a toast.
                String denied = permissions[0];
                // Picks the first permission that was not granted. Example: the camera set on API
                // 33 with READ_MEDIA_IMAGES granted and CAMERA denied gives denied = CAMERA.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied = permissions[i];
                        break;
                    }
                }
                boolean shouldShow = shouldShowRequestPermissionRationale(denied);
                // hasCamera is true whenever the chosen denied permission, camera or not, is still
                // not granted.
                boolean hasCamera  =checkSelfPermission(denied) != PackageManager.PERMISSION_GRANTED;
                if (!shouldShow && hasCamera) {
                    showSettingsDialog();
                    AldLog.logDebugWithTag("TAG", "onRequestPermissionsResult ");
                } else {
                    ToastUtil.show(this, ResourceUtil.getResourceId(this, "string", "ald_permission_tip"));
                }
            }
        }
    }

    /**
     * cameraPermissions is set before super.onCreate and galleryPermissions after it. Both are set
     * before the click listeners are attached at the end, so any click sees them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        cameraPermissions = CameraAndPhotoSelector.getCameraPermissions();
        //底部显示
        getWindow().setGravity(Gravity.BOTTOM);
        // The window spans the full width and wraps its content height at the bottom of the
        // screen; then the enter animation is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int anim_in = ResourceUtil.getResourceId(this, "anim", "ald_bottom_in");
        int anim_out = ResourceUtil.getResourceId(this, "anim", "ald_bottom_out");
        overridePendingTransition(anim_in, anim_out);
        super.onCreate(savedInstanceState);
        // The layout, view ids and animations are all resolved by name through ResourceUtil.
        setContentView(LayoutInflater.from(this).inflate(ResourceUtil.getResourceId(this, "layout", "ald_selector"), null, false));
        galleryPermissions = CameraAndPhotoSelector.getGalleryPermissions();
        this.cancelView = findViewById(
                ResourceUtil.getResourceId(this, "id", "ald_selector_cancel")
        );
        this.cameraView = findViewById(
                ResourceUtil.getResourceId(this, "id", "ald_selector_camera")
        );
        this.photoView = findViewById(
                ResourceUtil.getResourceId(this, "id", "ald_selector_photo")
        );
        this.cancelView.setOnClickListener(this::onCancelClick);
        this.cameraView.setOnClickListener(this::onCameraClick);
        this.photoView.setOnClickListener(this::onPhotoClick);
    }

    /**
     * These lifecycle overrides only call super. No picker state is saved, and onCreate rebuilds
     * the permission arrays after recreation.
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }
}
