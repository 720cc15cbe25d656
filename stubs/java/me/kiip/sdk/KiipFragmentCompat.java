// Stand-in for Kiip's KiipFragmentCompat (me.kiip.sdk): shows a poptart as a plain dialog whose
// "Claim" button awards its content; showing reports to the show listener, closing to the dismiss
// listener.
package me.kiip.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class KiipFragmentCompat extends Fragment {
    private Poptart.OnDismissListener dismissListener;
    private Poptart.OnShowListener showListener;

    public void setOnDismissListener(Poptart.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnShowListener(Poptart.OnShowListener listener) {
        showListener = listener;
    }

    public void showPoptart(final Poptart poptart) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Reward")
                .setMessage(poptart.toString())
                .setPositiveButton("Claim", (d, which) -> poptart.kiip.award(poptart))
                .create();
        dialog.setOnDismissListener((DialogInterface d) -> {
            if (dismissListener != null) dismissListener.onDismiss(poptart);
        });
        dialog.show();
        if (showListener != null) showListener.onShow(poptart);
    }
}
