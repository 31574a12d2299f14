package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib; served only as 3.x, another API): the
 * members the app calls. The picture comes from Android's own picker (ACTION_GET_CONTENT) or, when
 * the camera is offered, from the camera app (ACTION_IMAGE_CAPTURE, its small picture); the result
 * is copied to a file in the app's cache and handed back as one LocalMedia. There is no crop
 * screen: the picked picture stands as the cut one.
 */
public final class PictureSelector {

    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /** The camera app alone, without the picker. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity).cameraOnly();
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        String path = null;
        try {
            Uri uri = data.getData();
            if (uri != null && "file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else if (uri != null) {
                File file = newFile(".jpg");
                try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                path = file.getPath();
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                File file = newFile(".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                path = file.getPath();
            }
        } catch (Exception e) {
            path = null;
        }
        if (path != null) result.add(new LocalMedia(path));
        return result;
    }

    private static File newFile(String suffix) {
        return new File(appContext.getCacheDir(), "picture_" + System.currentTimeMillis() + suffix);
    }
}
