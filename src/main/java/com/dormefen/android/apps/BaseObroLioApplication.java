/*
 * Keeps the running application as a process-wide singleton and offers shared helpers: a runtime
 * permission check, and a check that restarts the launcher screen when the signed-in account has
 * left the device. Subclasses supply the supported locale list.
 */
package com.dormefen.android.apps;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dormefen.android.apps.util.BaseAppUtils;

import java.util.List;

public abstract class BaseObroLioApplication extends Application {
    private static BaseObroLioApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after super.onCreate, so getInstance returns null before the application is
        // created.
        sInstance = this;
    }

    public static BaseObroLioApplication getInstance() {
        return sInstance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public abstract List<String> getSupportedLocales();

    /**
     * Returns true only when a previous name is set and no account in the array has exactly that
     * name. For example, previous "a@x" with accounts [b@x] starts this package's main launcher
     * activity and returns true, while an empty name returns false without any scan.
     */
    protected boolean handleAccountChanged(Account[] accounts, String previousActiveAccount) {
        boolean loggedOut = false;
        if (!TextUtils.isEmpty(previousActiveAccount)) {
            boolean accountFound = false;
            for (Account acc : accounts) {
                if (TextUtils.equals(acc.name, previousActiveAccount)) {
                    accountFound = true;
                    break;
                }
            }
            if (!accountFound) {
                // Account is removed
                startActivity(BaseAppUtils.makeMainActivity(new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .addCategory(Intent.CATEGORY_DEFAULT))
                        .setPackage(getPackageName())
                );
                loggedOut = true;
            }
        }
        return loggedOut;
    }
}
