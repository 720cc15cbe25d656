/*
 * Shows a non-cancelable Android dialog with one to three buttons on the UI thread and reports
 * each press to Unity as a string index: 0 for the main button, 1 or 2 for the sub-buttons.
 * Initialise sets the target object and method names, which are read at press time. Show replaces
 * any earlier dialog, and Hide and IsVisible act on the single dialog reference that all of them
 * share.
 */
package com.galvarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class AlertView {
    /**
     * Read when a button is pressed rather than when Show runs, so a later Initialise redirects
     * presses from a dialog already on screen.
     */
    private String messageObject;
    private String responseMessage;
    /**
     * Assigned only inside Show's UI-thread runnable and never cleared, so after the first Show it
     * stays non-null even once the dialog is dismissed.
     */
    private AlertDialog alert;

    /**
     * Hands a button press to the engine (MyRenderer calls it on the render thread).
     */
    public static native void nativeAlertViewResponse(int click, String affirmativeMessage);

    public void Initialise(String messageObject, String responseMessage) {
        this.messageObject = messageObject;
        this.responseMessage = responseMessage;
    }

    /**
     * With subButton2String set, subButton1String goes on the neutral button and subButton2String
     * on the negative one. With only subButton1String set, it sits on the negative button but
     * still reports 1. With neither set, just the main button shows.
     */
    public void Show(final String title, final String message, final String mainButtonString, final String subButton1String,
                     final String subButton2String, final boolean displayAlways)
    {
        // The work is posted to the UI thread, so Show returns before the dialog exists and
        // IsVisible can still see the previous dialog right after the call.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog shown earlier is dismissed before its reference is replaced by the new
                // one.
                if(alert != null) {
                    alert.dismiss();
                }

                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(UnityPlayer.currentActivity)
                                .setTitle(title)
                                .setMessage(message)
                                .setCancelable(false)

                                .setPositiveButton(mainButtonString, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        UnityPlayer.UnitySendMessage(messageObject, responseMessage, Integer.toString(0));
                                        // With displayAlways set, the listeners added after show
                                        // keep the dialog up until Hide or another Show.
                                        if(!displayAlways){
                                            alert.dismiss();
                                        }
                                    }
                                });
                if(subButton2String != null){
                    builder.setNeutralButton(subButton1String, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            UnityPlayer.UnitySendMessage(messageObject, responseMessage, Integer.toString(1));
                            if(!displayAlways){
                                alert.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(subButton2String, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            UnityPlayer.UnitySendMessage(messageObject, responseMessage, Integer.toString(2));
                            if(!displayAlways){
                                alert.dismiss();
                            }
                        }
                    });
                }
                else if(subButton1String != null){
                    builder.setNegativeButton(subButton1String, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            UnityPlayer.UnitySendMessage(messageObject, responseMessage, Integer.toString(1));
                            if(!displayAlways){
                                alert.dismiss();
                            }
                        }
                    });
                }

                alert = builder.create();

                final Window window = alert.getWindow();
                // Keep the dialog unfocusable while showing so the system UI stays hidden
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alert.show();
                Utilities.HideSystemUI(window, window.getDecorView());
                // Cleared only after show and HideSystemUI have run, so the dialog takes focus
                // once the system UI is already hidden.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // A press on an AlertDialog button closes the dialog by itself, so with
                // displayAlways the buttons report their index without that close.
                if(displayAlways) {
                    final int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
                    // Gives the index each button reports. Without subButton2String the negative
                    // button carries subButton1String, so it reports 1, like its builder listener.
                    final int[] indices = {0, 1, subButton2String != null ? 2 : 1};
                    for(int i = 0; i < buttons.length; i++) {
                        final String index = Integer.toString(indices[i]);
                        // Replacing the Button's own click listener bypasses the dialog's handler,
                        // so the builder listeners above, with their dismiss calls, no longer run
                        // for these buttons.
                        alert.getButton(buttons[i]).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UnityPlayer.UnitySendMessage(messageObject, responseMessage, index);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The null check runs on the caller's thread, so a Hide issued before the first Show's
     * runnable has run does nothing.
     */
    public void Hide() {
        if(alert != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.dismiss();
                }
            });
        }
    }

    /**
     * False before any dialog has been created and after it is dismissed; the field is read
     * without switching to the UI thread.
     */
    public boolean IsVisible(){
        return alert != null && alert.isShowing();
    }
}
