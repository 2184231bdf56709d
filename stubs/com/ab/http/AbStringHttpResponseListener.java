// Stand-in for the AndBase library: receives an HTTP answer as text on the main looper: onStart, then onSuccess or onFailure, then onFinish.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public abstract void onStart();

	// status 2xx
	public abstract void onSuccess(int statusCode, String content);

	// another status, or statusCode 0 when no answer came (error says why)
	public abstract void onFailure(int statusCode, String content, Throwable error);

	public abstract void onFinish();
}
