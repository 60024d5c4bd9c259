/*
 * Asks for confirmation before switching auto boost off. The positive button writes false to the
 * auto-boost setting through a fresh AppConfigStore on the dialog's context; cancel only dismisses
 * and changes nothing.
 */
package com.drabeto.cleaner.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.drabeto.cleaner.db.AppConfigStore;

import fancy.hero.war.sniper.legend.R;

/**
 * Confirms turning auto boost off.
 */
public class DisableDialog extends DialogFragment {

    public static DisableDialog newInstance() {
        return new DisableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.disable_message)
                .setPositiveButton(R.string.disable_confirm,
                        (dialog, which) -> new AppConfigStore(requireContext()).setAutoBoostEnabled(false))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
