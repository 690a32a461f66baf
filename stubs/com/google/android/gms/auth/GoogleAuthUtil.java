// Stand-in for Google Play services' sign-in, which is not rebuilt here: the tokens are those that
// the device's AccountManager holds for a Google account and scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** The action of the screen where the user grants the app a scope. */
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    /**
     * Unlike Play services' getToken, this one declares no IOException and reaches no server, so
     * it fails only on missing services or a missing token.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != 0) {
            throw new GooglePlayServicesAvailabilityException(status, "Google Play services are missing");
        }
        String token = AccountManager.get(context)
                .peekAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
        if (token == null) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, scope));
        }
        return token;
    }

    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
