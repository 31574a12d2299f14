/*
 * forResult starts a system activity instead of the library's own screens. After cameraOnly it
 * starts the camera alone; otherwise it starts the content picker, wrapped in a chooser that also
 * offers the camera when isCamera(true) was set.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/*
 * Stand-in for PictureSelector 2.x's option builder (see PictureSelector): the options the app
 * sets. Only the camera (offered, or opened alone) changes what is opened; the rest shape the
 * real library's screens, which the stand-in does not have.
 */
public final class PictureSelectionModel {

    private final Activity activity;
    private boolean camera;
    private boolean cameraOnly;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    PictureSelectionModel cameraOnly() {
        cameraOnly = true;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int n) { return this; }

    public PictureSelectionModel minSelectNum(int n) { return this; }

    public PictureSelectionModel imageSpanCount(int n) { return this; }

    public PictureSelectionModel selectionMode(int mode) { return this; }

    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoom) { return this; }

    public PictureSelectionModel sizeMultiplier(float multiplier) { return this; }

    public PictureSelectionModel setOutputCameraPath(String path) { return this; }

    public PictureSelectionModel enableCrop(boolean crop) { return this; }

    public PictureSelectionModel compress(boolean compress) { return this; }

    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }

    public PictureSelectionModel hideBottomControls(boolean hide) { return this; }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) { return this; }

    public PictureSelectionModel showCropFrame(boolean show) { return this; }

    public PictureSelectionModel showCropGrid(boolean show) { return this; }

    public PictureSelectionModel previewEggs(boolean eggs) { return this; }

    public PictureSelectionModel rotateEnabled(boolean enabled) { return this; }

    public PictureSelectionModel scaleEnabled(boolean enabled) { return this; }

    public PictureSelectionModel glideOverride(int width, int height) { return this; }

    public PictureSelectionModel isGif(boolean gif) { return this; }

    public PictureSelectionModel circleDimmedLayer(boolean circle) { return this; }

    public PictureSelectionModel openClickSound(boolean sound) { return this; }

    public void forResult(int requestCode) {
        if (cameraOnly) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (camera) {
            intent = Intent.createChooser(intent, null)
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
