package com.drabeto.cleaner.ui.view.dialog;

import fancy.hero.war.sniper.legend.R;

/**
 * Offers a junk clean after an app was uninstalled.
 */
public class UninstallDialog extends InstallDialog {

    public static UninstallDialog newInstance(String appName) {
        return withAppName(new UninstallDialog(), appName);
    }

    @Override
    protected int messageId() {
        return R.string.uninstall_message;
    }
}
