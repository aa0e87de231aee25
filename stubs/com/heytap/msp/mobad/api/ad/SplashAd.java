// Stand-in for the ad SDK's splash ad. There is no ad network here: it lays a plain placeholder
// over the activity, reports it shown, reports taps as clicks and, once the fetch timeout has
// passed, reports the ad dismissed on the main thread.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class SplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        TextView placeholder = new TextView(activity);
        placeholder.setBackgroundColor(Color.rgb(255, 193, 7));
        placeholder.setTextColor(Color.BLACK);
        placeholder.setTextSize(28);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText(params.title + "\n" + params.desc);
        placeholder.setOnClickListener(v -> listener.onAdClick());
        activity.addContentView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        dismiss = listener::onAdDismissed;
        handler.postDelayed(dismiss, params.fetchTimeout);
    }

    public void destroyAd() {
        handler.removeCallbacks(dismiss);
    }
}
