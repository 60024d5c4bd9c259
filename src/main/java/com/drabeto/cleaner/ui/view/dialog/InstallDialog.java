/*
 * Shows a message naming the app and offers a junk clean. The positive button starts CJFCAct, the
 * negative one only dismisses, and any dismissal finishes the hosting activity. UninstallDialog
 * reuses all of this and changes only the message, through messageId().
 */
package com.drabeto.cleaner.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.drabeto.cleaner.act.CJFCAct;

import fancy.hero.war.sniper.legend.R;

/**
 * Offers a junk clean after an app was installed: clean opens the junk clean; clean or close
 * ends the host.
 */
public class InstallDialog extends DialogFragment {

    private static final String APP_NAME = "app_name";

    public static InstallDialog newInstance(String appName) {
        return withAppName(new InstallDialog(), appName);
    }

    /**
     * Generic so that a subclass's factory gets its own type back with the same argument bundle.
     * onCreateDialog reads the name from these arguments, so instances must be made through here.
     */
    static <T extends InstallDialog> T withAppName(T dialog, String appName) {
        Bundle args = new Bundle();
        args.putString(APP_NAME, appName);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The message string takes the app name as its format argument.
     */
    protected int messageId() {
        return R.string.install_message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(messageId(), getArguments().getString(APP_NAME)))
                .setPositiveButton(R.string.dc, (dialog, which) -> startActivity(new Intent(getContext(), CJFCAct.class)))
                .setNegativeButton(R.string.close, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
