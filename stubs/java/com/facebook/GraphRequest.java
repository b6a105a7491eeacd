package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt): the "me" request answers,
 * on the main thread, with the requested "fields" of the profile that the log-in granted to the access token.
 * A request made for another graph path (the staging upload) is answered the same way, its Callback getting the response.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** A Parcelable resource (a content Uri or an open file) sent as a parameter, with its MIME type. */
    public static class ParcelableResourceWithMimeType<T extends Parcelable> implements Parcelable {
        private final T resource;
        private final String mimeType;

        public ParcelableResourceWithMimeType(T resource, String mimeType) {
            this.resource = resource;
            this.mimeType = mimeType;
        }

        @Override
        public int describeContents() {
            return resource.describeContents();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mimeType);
            out.writeParcelable(resource, flags);
        }
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this(accessToken, (object, response) -> callback.onCompleted(response));
        this.parameters = parameters;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public String getVersion() {
        return "v16.0";
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null) {
                callback.onCompleted(null, new GraphResponse(new FacebookException("No access token")));
                return;
            }
            JSONObject me = new JSONObject();
            try {
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(","))
                    if (accessToken.profile.has(field.trim()))
                        me.put(field.trim(), accessToken.profile.get(field.trim()));
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(new FacebookException(e.toString())));
                return;
            }
            callback.onCompleted(me, new GraphResponse(null));
        });
    }
}
