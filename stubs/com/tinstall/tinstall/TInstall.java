// Stand-in for the install-attribution SDK, which no registry serves: it answers with the query
// parameters of the URI that started the activity, an empty object when there are none.
package com.tinstall.tinstall;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class TInstall {

    public interface TInstallCallback {
        void installBack(JSONObject jobj);
    }

    public static void getInstall(Activity activity, TInstallCallback callback) {
        JSONObject params = new JSONObject();
        Uri uri = activity.getIntent().getData();
        if (uri != null && uri.isHierarchical()) {
            try {
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        callback.installBack(params);
    }
}
