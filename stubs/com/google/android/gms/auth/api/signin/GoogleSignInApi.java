// Stand-in for the sign-in service, for running here: reads the answer of the account chooser
// (see GoogleSignInClient.EXTRA_ACCOUNT_NAME). A chosen account becomes the signed-in account,
// granted the scopes the sign-in intent asked for.
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    /** Auth.GoogleSignInApi holds the one instance. */
    public GoogleSignInApi() {
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // The result carries no context, so the account is kept in the running application's
        // preferences.
        Context context = ActivityThread.currentApplication();
        String accountName = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME);
        if (accountName == null || accountName.isEmpty()) {
            GoogleSignIn.endRequest(context);
            return new GoogleSignInResult(new Status(CommonStatusCodes.CANCELED, null));
        }
        GoogleSignIn.signIn(context, accountName);
        return new GoogleSignInResult(Status.RESULT_SUCCESS);
    }
}
