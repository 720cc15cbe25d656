// Stand-in for Kiip's Poptart (me.kiip.sdk): the reward offer for one saved moment.
package me.kiip.sdk;

public class Poptart {
    public interface OnDismissListener {
        void onDismiss(Poptart poptart);
    }

    public interface OnShowListener {
        void onShow(Poptart poptart);
    }

    final Kiip kiip;
    final String content;
    final int quantity;

    Poptart(Kiip kiip, String content, int quantity) {
        this.kiip = kiip;
        this.content = content;
        this.quantity = quantity;
    }

    @Override public String toString() {
        return quantity + " x " + content;
    }
}
