/*
 * Shows AlertDialogs built on AppUtils.getDialogContext for the given activity. One is a message
 * whose OK can also finish the activity. The other is an update prompt whose button sends the user
 * to the store page through ShareUtils.rateApp.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

public class MessageDialog {

    public void showMessage(Activity activity, String text) {
        // The short form: the dialog can be cancelled, and OK only closes it.
        showMessage(activity, text, true, false);
    }

    /**
     * With finishOnOk the activity closes when OK is pressed.
     */
    public void showMessage(final Activity activity, String text, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finish runs after dismiss, so the dialog is gone before the activity
                        // closes.
                        if (finishOnOk) activity.finish();
                    }
                })
                .show();
    }

    /**
     * Type 1 can be put off with "Later"; type 2 offers only the update and can't be dismissed.
     * The update button opens the app's store page.
     */
    public void showUpdateDialog(final Activity activity, int type, String message) {
        // Only type 1 can be cancelled by back or an outside tap. For any type other than 1 or 2,
        // the update button opens the store and then closes the dialog like a normal button.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setMessage(message)
                .setCancelable(type == 1)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.rateApp(activity);
                    }
                });
        if (type == 1) {
            // A null listener still dismisses the dialog when Later is pressed.
            builder.setNegativeButton("Later", null);
        }
        // The button exists only after show, so it is fetched afterwards.
        AlertDialog dialog = builder.show();
        if (type == 2) {
            // Its button opens the store without closing the dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.rateApp(activity);
                }
            });
        }
    }
}
