// Stand-in for Play services sign-in, not that library and no sign-in service.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		return new Task<>(GoogleSignIn.account);
	}
}
