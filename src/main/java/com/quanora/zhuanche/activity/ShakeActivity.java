/*
 * Plays a wobble animation with start and end sounds on an image when the phone is shaken hard or
 * the image is tapped. initViews builds one five-step rotation set and the sound pool, and
 * registers for accelerometer events. onSensorChanged and onClick both route into startShake. The
 * shaking flag is the shared guard: it is set when an animation begins and cleared two seconds
 * after it ends, so triggers in that window are ignored. The sensor listener registered in
 * initSound is removed in onDestroy.
 */
package com.quanora.zhuanche.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;

public class ShakeActivity extends RxBaseActivity implements SensorEventListener, View.OnClickListener {

    private ImageView imageView;

    /**
     * Length in milliseconds of each rotation step, and also the spacing between their start
     * offsets; five steps make the whole wobble last 1000 ms.
     */
    private final long animationStep = 200;
    private AnimationSet animationSet;
    private boolean shaking;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    private CusToolbar toolbar;

    private SoundPool soundPool;
    private SparseIntArray soundIds;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shake;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        imageView = findViewById(R.id.shake_iv);
        toolbar = findViewById(R.id.cus_toolbar);

        toolbar.setLeftBack(this);
        toolbar.setTitle("");

        imageView.setOnClickListener(this);

        // The angles swing 0 to -12, -12 to 12, 12 to -6, -6 to 6 and 6 to 0 degrees, so the
        // wobble narrows and ends where it started.
        addRotation(0, -12, 0);
        addRotation(-12, 12, 1);
        addRotation(12, -6, 2);
        addRotation(-6, 6, 3);
        addRotation(6, 0, 4);

        initSound();
    }

    private void initSound() {
        soundIds = new SparseIntArray();

        // SoundPool.Builder exists from API 21, the first level above 20. Older devices use the
        // constructor instead, with at most two streams on the music stream.
        if (Build.VERSION.SDK_INT > 20) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        }

        // Keys 1 and 2 map to the ids returned by load, and startShake looks them up for the start
        // and end sounds.
        soundIds.put(1, soundPool.load(ShakeActivity.this, R.raw.shake_start, 1));
        soundIds.put(2, soundPool.load(ShakeActivity.this, R.raw.shake_end, 1));

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //获取加速度感应器
        try {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    private void addRotation(float from, float to, int index) {
        if (animationSet == null) {
            animationSet = new AnimationSet(true);
        }
        // The pivot sits at the view's left edge and 80 percent of its height down. The start
        // offset staggers the steps, so index 2 begins at 2 × 200 = 400 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.8f);
        rotateAnimation.setDuration(animationStep);
        rotateAnimation.setStartOffset(index * animationStep);
        animationSet.addAnimation(rotateAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events are skipped while shaking is set, so one hard shake does not queue repeated
        // animations.
        if (!shaking) {
            // 传感器信息改变时执行该方法
            float[] values = event.values;
            float x = values[0]; // x轴方向的重力加速度，向右为正
            float y = values[1]; // y轴方向的重力加速度，向前为正
            float z = values[2]; // z轴方向的重力加速度，向上为正

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                //这三个方向上的加速度超过18就激活

                if (Math.abs(x) > 18 || Math.abs(y) > 18 || Math.abs(z) > 18) {
                    startShake();
                }

            }
        }
    }

    private void startShake() {

        if (!shaking) {
            shaking = true;

            imageView.startAnimation(animationSet);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Plays at full volume on both channels, with priority 1, no loop and normal
                    // rate.
                    soundPool.play(soundIds.get(1), 1, 1, 1, 0, 1);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared through the image view's message queue two seconds after
                    // the animation ends, which gives the cooldown.
                    imageView.postDelayed(() -> shaking = false, 2000);

                    soundPool.play(soundIds.get(2), 1, 1, 1, 0, 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onClick(View v) {
        // The toolbar's back control also reports here through setLeftBack(this), so every click
        // that is not on the image closes the screen.
        if (v.getId() == R.id.shake_iv) {
            startShake();
        } else {
            finish();
        }
    }
}
