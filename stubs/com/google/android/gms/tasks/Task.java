// Stand-in for Play services tasks, not that library: a task completed at creation that calls its listeners at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
		if (result != null) {
			listener.onSuccess(result);
		}
		return this;
	}
}
