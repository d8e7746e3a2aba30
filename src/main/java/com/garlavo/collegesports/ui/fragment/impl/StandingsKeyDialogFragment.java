/*
 * Shows the standings key as a simple alert dialog.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garlavo.android.collegesports.wmu.free.R;

/**
 * The standings key: what each column of the standings list means.
 */
public class StandingsKeyDialogFragment extends DialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // With a null listener, the OK button only dismisses the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.STANDINGS_KEY_TITLE)
                .setMessage(R.string.STANDINGS_KEY_MESSAGE).setPositiveButton(R.string.APP_DIALOG_BUTTON_OK, null)
                .create();
    }
}
