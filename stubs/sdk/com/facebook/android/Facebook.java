// Stand-in for the Facebook SDK, which signs in only through the service's servers. It has one
// local account, named by its profile's first name with setLocalAccount, and keeps its post in
// memory.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private static String s_strFirstName = null;
	private static boolean s_bSignedIn = false;
	private static String s_strPostAction = null;
	private static Bundle s_postParameters = null;

	/** Names the local account (null for none), signs it out and forgets its post. */
	public static void setLocalAccount(String firstName) {
		s_strFirstName = firstName;
		s_bSignedIn = false;
		s_strPostAction = null;
		s_postParameters = null;
	}

	/** The action of the account's last post, or null. */
	public static String getPostAction() {
		return s_strPostAction;
	}

	/** The parameters of the account's last post, or null. */
	public static Bundle getPostParameters() {
		return s_postParameters;
	}

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, DialogListener listener) {
		if (s_strFirstName == null) {
			listener.onCancel();
			return;
		}
		s_bSignedIn = true;
		listener.onComplete(new Bundle());
	}

	/** Only "me" is served: the account's profile as JSON. */
	public String request(String graphPath) throws IOException {
		if (!s_bSignedIn) {
			throw new IOException("Not signed in");
		}
		return "{\"first_name\":" + JSONObject.quote(s_strFirstName) + "}";
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		s_strPostAction = action;
		s_postParameters = parameters;
		Log.d("Facebook", parameters.getString("caption"));
		listener.onComplete(new Bundle());
	}
}
