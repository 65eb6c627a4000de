/*
 * Runtime permission helpers for an Activity: checking, requesting, and reacting to results.
 * Checks and requests only happen from Android M; on older releases hasPermission reports true and
 * nothing is requested. The two result handlers take the arrays from the activity's permission
 * callback. A granted WRITE_EXTERNAL_STORAGE leads to StorageUtil.createAppDirs.
 * handlePermissionResult turns the first denied camera, storage, location or phone-state
 * permission into a dialog that can open this app's settings page.
 */
package com.garvevel.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import app.resources.AppResources;
import dialog.ButtonDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static String tag = "PermissionUtil";

    /**
     * 请求权限
     *
     * @param permissions 需要获取的权限值
     */
    public static boolean requestPermissions(final Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions not yet granted are collected, so an already granted set triggers
            // no system prompt.
            List<String> permissionDeniedList = new ArrayList<>();
            for (String permission : permissions) {
                int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
                AppLog.info(tag, "checkSelfPermission result:" + permissionCheck);
                if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                    permissionDeniedList.add(permission);
                }
            }

            if (permissionDeniedList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionDeniedList.toArray(new String[0]), requestCode);
            }
        }
        // Returns true on every path, including when nothing was requested or the release is below
        // M.
        return true;
    }

    /**
     * 跳转应用权限设置页
     */
    private static void openAppSettings(final Activity activity) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI naming this app makes the system open its details page, where the user
        // can grant permissions by hand.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AppLog.info(tag, "onRequestPermissionsResult requestCode:" + requestCode);
        // permissions and grantResults are read in parallel, so they must have equal length. The
        // loop stops at the first granted storage permission, so app directories are created at
        // most once per callback.
        for (int i = 0; i < permissions.length; i++) {
            AppLog.info(tag, "onRequestPermissionsResult permission:" + permissions[i] + ", grantResult:" + grantResults[i]);
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                StorageUtil.createAppDirs();
                break;
            }
        }
    }

    /**
     * 提示权限被拒绝，可跳转到设置页
     */
    public static void showPermissionDialog(final Activity activity, String message) {
        ButtonDialog buttonDialog = new ButtonDialog(activity, null, message, activity.getString(AppResources.StringIds.permission_don_allow), activity.getString(AppResources.StringIds.permission_setting));
        // Not cancelable, so the user has to pick one of the two buttons rather than dismiss it.
        buttonDialog.setCancelable(false);
        buttonDialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
            @Override
            public void onRightClick(DialogInterface dialog) {
                // The right button leads to the app settings page; the left button has no action
                // of its own.
                openAppSettings(activity);
            }

            @Override
            public void onLeftClick(DialogInterface dialog) {
            }
        });
        buttonDialog.show();
    }

    /**
     * 请求权限
     *
     * @param permission 权限值
     * @return 是否发起了权限请求
     */
    public static boolean requestPermission(final Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(activity, permission);
            // Asks only when the permission is missing; the return value tells the caller whether
            // a request was made.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否已拥有权限
     */
    public static boolean hasPermission(final Activity activity, String permission) {
        // Below M permissions are granted at install time, so true is returned without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(activity, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * requestCode 请求码
     * permissions 需要获取的权限值
     * grantResults 授予权限或拒绝授予权限
     */
    public static void handlePermissionResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AppLog.info(tag, "requestPermissionResult requestCode:" + requestCode);
        // Entries are processed in order, and the method returns at the first one it acts on, so
        // at most one dialog is shown per callback. With CAMERA and ACCESS_FINE_LOCATION both
        // denied, only the camera message appears.
        for (int i = 0; i < permissions.length; i++) {
            AppLog.info(tag, "onRequestPermissionsResult permission:" + permissions[i] + ", grantResult:" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && Manifest.permission.CAMERA.equals(permissions[i])) {//拒绝授权
                showPermissionDialog(activity, activity.getString(AppResources.StringIds.need_camera_permission));
                return;
            }
            // Any storage entry ends the loop, whatever its result: a denial shows the storage
            // dialog, and a grant creates the app directories.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//拒绝授权
                    showPermissionDialog(activity, activity.getString(AppResources.StringIds.need_storage_permission));
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//同意授权
                    StorageUtil.createAppDirs();
                }
                return;
            }
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {//拒绝授权
                showPermissionDialog(activity, activity.getString(AppResources.StringIds.need_location_permission));
                return;
            }
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {//拒绝授权
                showPermissionDialog(activity, activity.getString(AppResources.StringIds.need_telephone_permission));
                return;
            }


        }
    }
}
