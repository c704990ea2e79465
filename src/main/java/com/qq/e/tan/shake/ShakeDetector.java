/*
 * A singleton accelerometer listener that opens DebuggerActivity on the current activity after a
 * strong shake. start and stop register and unregister with SensorManager through
 * MediationManager.appContext, and the running flag keeps that idempotent. onSensorChanged turns
 * each reading into g-force and counts strong readings within one window. It then applies a
 * cooldown after each trigger.
 */
package com.qq.e.tan.shake;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.qq.e.tan.common.ActivityLifecycleTracker;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.debugger.DebuggerActivity;

/**
 * In test mode, shaking the device opens the debugger on the resumed activity. Two strong shakes
 * within SHAKE_WINDOW_MS count; later shakes are ignored for SHAKE_COOLDOWN_MS.
 */
public final class ShakeDetector implements SensorEventListener {
    /**
     * Measured in g. A device at rest reads about 1 g, so only a sharp jolt passes.
     */
    public static final float SHAKE_THRESHOLD_G = 2.7f;
    public static final long SHAKE_WINDOW_MS = 1000;
    public static final long SHAKE_COOLDOWN_MS = 3000;
    private static final ShakeDetector INSTANCE = new ShakeDetector();

    public boolean running;
    public long firstShakeAt;
    public int shakeCount;
    public long lastTriggerAt;

    public static ShakeDetector getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        Context context = MediationManager.appContext;
        // Does nothing if already running or if there is no context yet. A later start or resume
        // can still register.
        if (running || context == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer it logs and stays not running, so later calls retry the lookup.
        if (sensor == null) {
            Logger2.log(2, "e", "no accelerometer, shake detector not started");
            return;
        }
        // Readings arrive at the SENSOR_DELAY_UI rate.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        running = true;
        Logger2.log(2, "e", "shake detector started");
    }

    public synchronized void stop() {
        Context context = MediationManager.appContext;
        // Stop also needs the context to reach SensorManager. Without one, running stays true.
        if (!running || context == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        running = false;
    }

    /**
     * Same as start, so repeated resumes register only once.
     */
    public void resume() {
        start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by GRAVITY_EARTH converts m/s² to g. A reading of (0, 9.81, 25) gives about
        // sqrt(0 + 1 + 6.5) ≈ 2.74, which counts as strong.
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        if (Math.sqrt(gx * gx + gy * gy + gz * gz) < SHAKE_THRESHOLD_G) {
            return;
        }
        long now = System.currentTimeMillis();
        // Every reading within 3000 ms of the last trigger is ignored.
        if (now - lastTriggerAt < SHAKE_COOLDOWN_MS) {
            return;
        }
        // A strong reading more than 1000 ms after the window start opens a new window and resets
        // the count. The initial zero start means the first strong reading always opens one.
        if (now - firstShakeAt > SHAKE_WINDOW_MS) {
            firstShakeAt = now;
            shakeCount = 0;
        }
        // The count is of strong readings, not of separate shakes. Readings at t = 0 and t = 400
        // ms trigger at 400 ms, and the next trigger can come at 3400 ms at the earliest.
        if (++shakeCount >= 2) {
            lastTriggerAt = now;
            shakeCount = 0;
            ActivityLifecycleTracker tracker = ActivityLifecycleTracker.instance;
            Activity activity = tracker == null ? null : tracker.getCurrentActivity();
            // No debugger opens over itself or without an activity, but the cooldown still starts
            // in that case.
            if (activity != null && !(activity instanceof DebuggerActivity)) {
                DebuggerActivity.start(activity);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
