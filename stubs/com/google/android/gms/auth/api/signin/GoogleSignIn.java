// Stand-in for the sign-in service, for running here. The signed-in account (its name and the
// scopes it was granted) is kept on the device, in shared preferences of the application, and so
// are the scopes the pending interactive sign-in asks for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    private static final String PREFERENCES = "com.google.android.gms.auth.api.signin.stand_in";
    private static final String ACCOUNT_NAME = "ACCOUNT_NAME";
    private static final String ACCOUNT_SCOPES = "ACCOUNT_SCOPES";
    private static final String REQUESTED_SCOPES = "REQUESTED_SCOPES";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String name = preferences.getString(ACCOUNT_NAME, null);
        if (name == null) {
            return null;
        }
        Set<String> scopes = preferences.getStringSet(ACCOUNT_SCOPES, Collections.emptySet());
        return new GoogleSignInAccount(name, new HashSet<>(scopes));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.hasGranted(scopeUris(scopes));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Records the scopes an interactive sign-in asks for, until its answer arrives. */
    static void requestScopes(Context context, Scope[] scopes) {
        preferences(context).edit().putStringSet(REQUESTED_SCOPES, scopeUris(scopes)).apply();
    }

    /** Signs the chosen account in, granting it the scopes the pending sign-in asked for. */
    static void signIn(Context context, String accountName) {
        SharedPreferences preferences = preferences(context);
        Set<String> granted = new HashSet<>(preferences.getStringSet(REQUESTED_SCOPES, Collections.emptySet()));
        preferences.edit()
                .putString(ACCOUNT_NAME, accountName)
                .putStringSet(ACCOUNT_SCOPES, granted)
                .remove(REQUESTED_SCOPES)
                .apply();
    }

    /** Ends the pending sign-in without an account. */
    static void endRequest(Context context) {
        preferences(context).edit().remove(REQUESTED_SCOPES).apply();
    }

    private static Set<String> scopeUris(Scope[] scopes) {
        Set<String> uris = new HashSet<>();
        for (Scope scope : scopes) {
            uris.add(scope.getScopeUri());
        }
        return uris;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
