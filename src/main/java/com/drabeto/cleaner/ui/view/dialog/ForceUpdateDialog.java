/*
 * Builds an alert that cannot be cancelled, whose single button reads the current force-update
 * config and opens the store page for its package name. Nothing is opened when the config is unset
 * or unreadable, and the dialog stays on screen either way.
 */
package com.drabeto.cleaner.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.drabeto.utils.util.firebase.remoteconf.config.ForceUpdateConfigure;

import fancy.hero.war.sniper.legend.R;

/**
 * Asks the user to update to the configured package. It cannot be cancelled; Update opens the
 * package's store page and leaves the dialog up.
 */
public class ForceUpdateDialog extends DialogFragment {

    public static ForceUpdateDialog newInstance() {
        return new ForceUpdateDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.force_update_title)
                .setMessage(R.string.force_update_message)
                .setPositiveButton(R.string.force_update_button, null)
                .create();
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> openStorePage()));
        return dialog;
    }

    private void openStorePage() {
        ForceUpdateConfigure config = ForceUpdateConfigure.getCurrentConfigure();
        if (config == null) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + config.packageName)));
    }
}
