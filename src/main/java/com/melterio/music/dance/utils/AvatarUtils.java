package com.melterio.music.dance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes an avatar by camera or album and crops it. The results come back to the activity under
 * 10000 (camera), 10002 (album) and 10001 (crop).
 */
public class AvatarUtils {
    /**
     * Where the camera writes its photo.
     */
    public static String headPath;

    public static Uri getUriFormFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void startCamera(Activity activity) {
        File file = new File(activity.getExternalCacheDir(), "head_camera.jpg");
        headPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFormFile(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 10000);
    }

    public static void startImageCapture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 10002);
    }

    /**
     * Crops the picked image to a size x size square written to saveUri.
     */
    public static void startPhotoZoom(Uri saveUri, Uri uri, int size, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 10001);
    }

    /**
     * The camera's photo is this app's own file, so the crop app is granted it explicitly.
     */
    public static void startPhotoZoom2(Uri saveUri, Uri uri, int size, Activity activity) {
        activity.grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startPhotoZoom(saveUri, uri, size, activity);
    }
}
