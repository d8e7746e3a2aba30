/*
 * Builds and shows an AlertDialog whose parts come from overridable getters on a helper object; a
 * subclass changes the title, message, cancelability, button texts and click handling by
 * overriding them. show reads each getter once, passing the context's Resources, and wires each
 * button it adds back to the matching click hook on the same helper. With the defaults the dialog
 * has no buttons, because both button getters return null.
 */
package com.garlavo.framework.ui.assist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * Describes an alert dialog through overridable parts; a null button text leaves that button
 * out.
 */
public class AlertDialogHelper {

    /**
     * Supplies both the Resources passed to each getter and the context the dialog is built with.
     */
    private final Context mContext;
    private final String mTitle;
    private final String mMessage;

    /**
     * The title and message start as null; a subclass supplies them by overriding getTitle and
     * getMessage.
     */
    public AlertDialogHelper(Context context) {
        this(context, null, null);
    }

    public AlertDialogHelper(Context context, String title, String message) {
        mContext = context;
        mTitle = title;
        mMessage = message;
    }

    /**
     * Passed to setCancelable; true lets the back key dismiss the dialog.
     */
    public boolean isCancelable() {
        return true;
    }

    public String getTitle(Resources resources) {
        return mTitle;
    }

    public String getMessage(Resources resources) {
        return mMessage;
    }

    /**
     * The null default leaves the positive button out; override this to add one.
     */
    public String getPositiveButton(Resources resources) {
        return null;
    }

    public String getNegativeButton(Resources resources) {
        return null;
    }

    public void onPositiveButtonClick(DialogInterface dialog) {
    }

    public void onNegativeButtonClick(DialogInterface dialog) {
    }

    /**
     * The getters are read only here, when the dialog is built, so later changes to what they
     * return do not affect a dialog already showing.
     */
    public static AlertDialog show(final AlertDialogHelper helper) {
        Resources resources = helper.mContext.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(helper.mContext);
        builder.setTitle(helper.getTitle(resources));
        builder.setMessage(helper.getMessage(resources));
        builder.setCancelable(helper.isCancelable());
        String positive = helper.getPositiveButton(resources);
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    helper.onPositiveButtonClick(dialog);
                }
            });
        }
        String negative = helper.getNegativeButton(resources);
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    helper.onNegativeButtonClick(dialog);
                }
            });
        }
        // Creates the dialog, shows it, and returns it so the caller can dismiss it later.
        return builder.show();
    }
}
