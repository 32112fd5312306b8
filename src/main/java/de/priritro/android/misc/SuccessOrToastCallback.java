/*
 * Adapts a Retrofit callback so that a successful response's body reaches the subclass's
 * onSuccess. Error status codes and transport failures both show the network-failure text through
 * the one supplied Toast.
 */
package de.priritro.android.misc;

import android.content.res.Resources;
import android.widget.Toast;

import de.priritro.android.R;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class SuccessOrToastCallback<T> implements Callback<T> {
    private Toast mToast;
    private Resources mResources;

    public SuccessOrToastCallback(final Toast toast, final Resources res) {
        mToast = toast;
        mResources = res;
    }

    @Override
    public void onResponse(final Response<T> response, final Retrofit retrofit) {
        // isSuccess is true only for 2xx codes, so a 404 or 500 also ends in onError.
        if (response.isSuccess()) {
            onSuccess(response.body());
        } else {
            onError();
        }
    }

    @Override
    public void onFailure(final Throwable t) {
        onError();
    }

    private void onError() {
        mToast.setText(mResources.getString(R.string.notification_network_failure));
        mToast.show();
    }

    protected abstract void onSuccess(T body);
}
