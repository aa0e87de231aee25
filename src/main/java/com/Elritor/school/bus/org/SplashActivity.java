/*
 * Shows a full-screen splash ad before moving on to LoadSoActivity. On Android M and later it
 * first asks for any of four runtime permissions that are missing, then fetches the ad once the
 * two that hasNecessaryPMSGranted checks are held; older versions fetch at once. The ad SDK calls
 * back into this activity as its listener, and a dismissal, a failure or a fetch exception each
 * end in starting LoadSoActivity and finishing. mCanJump is set in onResume and cleared in
 * onPause, which makes the jump after dismissal wait until the activity is in the foreground.
 */
package com.Elritor.school.bus.org;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.heytap.nearx.tapplugin.pluginapi.Toast;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements ISplashAdListener {

    private static final String TAG = "zzz";
    private SplashAd mSplashAd;
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Collects each permission found not granted, in check order, so they can all be requested in
     * one call.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * Passed to the SDK as the ad fetch timeout.
     */
    private static final int FETCH_TIME_OUT = 3000;
    private static final String APP_TITLE = "时尚玩具秀";
    private static final String APP_DESC = "";
    // Set while the activity is in the foreground, so the jump to the next screen waits until it is visible
    private boolean mCanJump = false;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android P on, lets the window draw into the short-edge display cutout so the splash
        // covers the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(attributes);
        }

        this.setContentView(R.layout.activity_splash);
        // Runtime permission checks only exist from Android M, so earlier versions go straight to
        // the ad fetch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.checkAndRequestPermissions();
        } else {
            this.fetchSplashAd();
        }

    }

    private void fetchSplashAd() {
        try {
            SplashAdParams params = new SplashAdParams.Builder().setFetchTimeout(FETCH_TIME_OUT).setTitle(APP_TITLE).setDesc(APP_DESC).build();
            // The activity is both context and listener, so the SDK's show, click, dismiss and
            // failure events arrive at the callbacks below.
            this.mSplashAd = new SplashAd(this, "439333", this, params);
        } catch (Exception e) {
            // If building the params or the ad throws, the splash is skipped and the app moves on
            // directly.
            Log.w(TAG, "", e);
            startActivity(new Intent(this,LoadSoActivity.class));
            finish();

        }

    }

    /**
     * Two-step gate: a call while mCanJump is false only arms it, and the jump happens on the next
     * call. For example, if the ad is dismissed while paused, next sets mCanJump to true, then
     * onResume sees true and calls next again, which jumps.
     */
    private void next() {
        if (mCanJump) {
            startActivity(new Intent(this,LoadSoActivity.class));
            finish();
        } else {
            mCanJump = true;
        }
    }

    public void onAdShow() {
        Log.d(TAG, "onAdShow");
    }

    public void onAdShow(String s) {
        Log.d(TAG, "onAdShow:" + s);
    }

    @Override
    public void onAdFailed(int code, String errMsg) {

    }

    /**
     * Unlike the two-argument overload, this one moves on to the next screen.
     */
    public void onAdFailed(String errMsg) {
        Log.d(TAG, "onAdFailed errMsg=" + (null == errMsg ? "null" : errMsg));
        startActivity(new Intent(this,LoadSoActivity.class));
        finish();
    }

    public void onAdClick() {
        Log.d(TAG, "onAdClick");
    }

    public void onAdDismissed() {
        Log.d(TAG, "onAdDismissed");
        this.next();
    }

    protected void onResume() {
        super.onResume();
        // A true value here means next ran while the activity was paused, so the deferred jump is
        // done now.
        if (this.mCanJump) {
            this.next();
        }
        // Marks the activity as visible, so a later dismissal jumps at once.
        this.mCanJump = true;
    }

    protected void onPause() {
        super.onPause();
        this.mCanJump = false;
    }

    protected void onDestroy() {
        // mSplashAd stays null if the fetch threw or never ran, for example when permissions were
        // refused.
        if (null != this.mSplashAd) {
            this.mSplashAd.destroyAd();
        }

        super.onDestroy();
    }

    // Swallows the back and home keys while the splash is shown
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME ? super.onKeyDown(keyCode, event) : true;
    }

    private void checkAndRequestPermissions() {
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")) {
            this.mNeedRequestPMSList.add("android.permission.READ_PHONE_STATE");
        }

        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.mNeedRequestPMSList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_CALENDAR")) {
            this.mNeedRequestPMSList.add("android.permission.WRITE_CALENDAR");
        }

        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            this.mNeedRequestPMSList.add("android.permission.ACCESS_FINE_LOCATION");
        }

        // With nothing missing, the ad is fetched at once; otherwise the fetch waits for
        // onRequestPermissionsResult.
        if (0 == this.mNeedRequestPMSList.size()) {
            this.fetchSplashAd();
        } else {
            String[] permissions = new String[this.mNeedRequestPMSList.size()];
            this.mNeedRequestPMSList.toArray(permissions);
            // The request code must match the one checked in onRequestPermissionsResult, or
            // the result is ignored.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Only phone state and external storage gate the fetch, so denying calendar or fine
            // location still lets the ad load.
            if (this.hasNecessaryPMSGranted()) {
                this.fetchSplashAd();
            } else {
                Toast.makeText(this, "应用缺少SDK运行必须的READ_PHONE_STATE、WRITE_EXTERNAL_STORAGE两个权限！请点击\"应用权限\"，打开所需要的权限。", android.widget.Toast.LENGTH_LONG).show();
                // Opens this app's system settings page so the user can grant the permissions,
                // then closes the splash.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                this.startActivity(intent);
                this.finish();
            }
        }

    }

    /**
     * Queries the system again rather than reading grantResults, so permissions granted earlier
     * also count.
     */
    private boolean hasNecessaryPMSGranted() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
