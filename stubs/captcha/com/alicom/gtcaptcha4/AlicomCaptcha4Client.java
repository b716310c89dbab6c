/*
 * Stand-in for the captcha SDK's client (the SDK is not served by any package registry, and its
 * puzzle is played by a person). Verifying always passes and hands back the four fields the app
 * forwards with its SMS request: lot_number, pass_token, gen_time and captcha_output.
 */
package com.alicom.gtcaptcha4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AlicomCaptcha4Client {
    public interface OnSuccessListener {
        void onSuccess(boolean verifyResult, String verifyInfo);
    }

    public interface OnFailureListener {
        void onFailure(String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSuccessListener successListener;
    private boolean destroyed;

    public static AlicomCaptcha4Client getClient(Context context) {
        return new AlicomCaptcha4Client();
    }

    public AlicomCaptcha4Client init(String appId, AlicomCaptcha4Config config) {
        return this;
    }

    /**
     * The latest listener replaces the one before, so one verification answers once.
     */
    public AlicomCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
        return this;
    }

    public AlicomCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    public void verifyWithCaptcha() {
        String info = "{\"lot_number\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"pass_token\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"gen_time\":\"" + System.currentTimeMillis() / 1000
                + "\",\"captcha_output\":\"" + UUID.randomUUID() + "\"}";
        handler.post(() -> {
            if (!destroyed && successListener != null) {
                successListener.onSuccess(true, info);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
