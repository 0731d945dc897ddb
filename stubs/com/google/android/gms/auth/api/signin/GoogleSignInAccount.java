// Stand-in for the sign-in service, for running here: a signed-in account, named by the account
// chooser, and the scopes it was granted.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public final class GoogleSignInAccount {

    private final String name;
    private final Set<String> grantedScopeUris;

    GoogleSignInAccount(String name, Set<String> grantedScopeUris) {
        this.name = name;
        this.grantedScopeUris = grantedScopeUris;
    }

    boolean hasGranted(Set<String> scopeUris) {
        return grantedScopeUris.containsAll(scopeUris);
    }
}
