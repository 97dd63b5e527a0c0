// Stand-in for Play services sign-in, not that library and no sign-in service: nobody is signed in
// until a caller calls signIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {
	static GoogleSignInAccount account;

	public static void signIn(GoogleSignInAccount signedIn) {
		account = signedIn;
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return account;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}
}
