/*
 * Shows an install or uninstall dialog for the app name passed in the launching intent, and has no
 * layout of its own. The extras are read once when the views are set up. The dialog is built on
 * each onResume unless the app's install channel is Google Play.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drabeto.cleaner.helper.ChannelHelper;
import com.drabeto.cleaner.ui.view.dialog.InstallDialog;
import com.drabeto.cleaner.ui.view.dialog.UninstallDialog;

public class CADFCAct extends BActivity {
    private DialogFragment dialog;

    private String dialogType;
    private String appName;

    @Override
    protected int getLayoutId() {
        // Returns -1 instead of a layout resource, since all visible content comes from the dialog
        // fragment.
        return -1;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be missing, which leaves the field null. A null or unknown
            // dialogType makes onResume show nothing.
            dialogType = intent.getStringExtra("extra_dialog_type");
            appName = intent.getStringExtra("extra_app_name");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // equals is called on the constant, so a null dialogType is simply no match rather than an
        // error.
        if ("dialog_type_install".equals(dialogType)) {
            // When the app came from Google Play, no dialog is shown for either type.
            if (ChannelHelper.isFromGooglePlay(this)) {
                return;
            }

            dialog = InstallDialog.newInstance(appName);
            dialog.show(getSupportFragmentManager(), "dialog_uninstall");
        } else if ("dialog_type_uninstall".equals(dialogType)) {
            if (ChannelHelper.isFromGooglePlay(this)) {
                return;
            }

            dialog = UninstallDialog.newInstance(appName);
            dialog.show(getSupportFragmentManager(), "dialog_install");
        }
    }
}
