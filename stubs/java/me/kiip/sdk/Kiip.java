// Stand-in for Kiip's reward SDK (me.kiip.sdk), which is not to be had here; no reward service is
// rebuilt. Sessions answer their callback with no reward; a saved moment answers with a poptart
// offering that moment's reward; a claimed poptart awards its content to the content listener.
package me.kiip.sdk;

import android.app.Application;

public class Kiip {
    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);
        void onFailed(Kiip kiip, Exception exception);
    }

    public interface OnContentListener {
        void onContent(Kiip kiip, String content, int quantity, String transactionId, String signature);
    }

    public interface OnSwarmListener {
        void onSwarm(Kiip kiip, String momentId);
    }

    private static Kiip instance;
    private OnContentListener contentListener;
    private OnSwarmListener swarmListener;
    private int transactions = 0;

    protected Kiip(Application application, String appKey, String appSecret) {
    }

    public static Kiip init(Application application, String appKey, String appSecret) {
        return new Kiip(application, appKey, appSecret);
    }

    public static void setInstance(Kiip kiip) {
        instance = kiip;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void setOnContentListener(OnContentListener listener) {
        contentListener = listener;
    }

    public void setOnSwarmListener(OnSwarmListener listener) {
        swarmListener = listener;
    }

    public void startSession(Callback callback) {
        if (callback != null) callback.onFinished(this, null);
    }

    public void endSession(Callback callback) {
        if (callback != null) callback.onFinished(this, null);
    }

    public void saveMoment(String momentId, double value, Callback callback) {
        callback.onFinished(this, new Poptart(this, momentId, (int) value));
    }

    void award(Poptart poptart) {
        if (contentListener != null) {
            transactions++;
            contentListener.onContent(this, poptart.content, poptart.quantity, "transaction-" + transactions, "");
        }
    }
}
