// Stand-in for the sign-in service, for running here. A silent sign-in succeeds only when an
// account has signed in and holds the scopes asked for. The sign-in intent opens the account
// chooser: whoever plays it (a person or a test) answers with a result intent holding the
// chosen account's name in EXTRA_ACCOUNT_NAME; Auth.GoogleSignInApi reads that answer.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    /** Action of the sign-in intent, which asks the account chooser for an account. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stand_in.SIGN_IN";

    /**
     * String extra of the account chooser's result intent: the name of the chosen account, which
     * becomes the signed-in account. A result without it (or no result intent) is a failed
     * sign-in, with status code CommonStatusCodes.CANCELED and no status message.
     */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.stand_in.ACCOUNT_NAME";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Intent getSignInIntent() {
        GoogleSignIn.requestScopes(context, options.getScopeArray());
        return new Intent(ACTION_SIGN_IN);
    }
}
