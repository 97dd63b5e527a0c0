// Stand-in for Play services sign-in, not that library: a signed-in player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
