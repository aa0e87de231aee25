// Stand-in for the ad SDK's splash listener: the callbacks that SplashActivity writes.
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdShow();

    void onAdFailed(int code, String errMsg);

    void onAdFailed(String errMsg);

    void onAdClick();

    void onAdDismissed();
}
