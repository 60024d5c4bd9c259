package com.drabeto.cleaner.ui.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.drabeto.cleaner.act.BActivity;
import com.drabeto.cleaner.event.ShowGuideWindowEvent;
import com.drabeto.cleaner.util.PermissionChecker;

import fancy.hero.war.sniper.legend.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the missing permission: Grant opens the usage-access settings (or, with usage access,
 * the notification-listener settings) and the guide window with that permission's text; the
 * other button ends the host, a BActivity.
 */
public class PermissionGuideDialog extends DialogFragment {

    public static PermissionGuideDialog newInstance() {
        return new PermissionGuideDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.permission_guide_message)
                .setPositiveButton(R.string.grant, (dialog, which) -> grant())
                .setNegativeButton(R.string.later, (dialog, which) -> requireActivity().finish())
                .create();
    }

    private void grant() {
        if (PermissionChecker.hasUsageAccess(requireContext())) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            ((BActivity) requireActivity()).showGuideWindow(3);
        } else {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            EventBus.getDefault().post(new ShowGuideWindowEvent());
        }
    }
}
