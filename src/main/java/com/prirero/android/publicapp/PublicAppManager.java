/*
 * Fetches a public activation code from a given URL and hands it to RxJava as a Single. Each
 * subscription posts an asynchronous request through RemoteUrlLoader with an Accept-Language
 * header built from the device locale. The OkHttp callback passes the response to
 * manageResponseErrorCode, which maps the status code to either a parsed code or a Throwable.
 * Results and errors reach the observer only while its disposable is not disposed. One shared
 * instance exists, created lazily through a holder class.
 */
package com.prirero.android.publicapp;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import timber.log.Timber;

public class PublicAppManager {

    /**
     * The JVM initializes this nested holder on the first call to getInstance, so creation is lazy
     * and happens once even with concurrent callers.
     */
    private static class SingletonHelper {
        private static final PublicAppManager INSTANCE = new PublicAppManager();
    }

    public static PublicAppManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private PublicAppManager() {

    }

    private void closeResponse(final @NonNull Response response) {
        if (response.body() != null) {
            response.body().close();
        }
    }

    /**
     * Only a 200 with a non-empty code yields a value; 404, 500 and any other status become
     * Throwables whose messages name the case, and a failing parse also propagates. The finally
     * block closes the body on every one of these paths, including after a successful parse.
     */
    private String manageResponseErrorCode(final Response response) throws Throwable {
        String publicActivationCode;
        try {
            switch (response.code()) {
                case 200:
                    PublicActivationCode publicCode = parseResponse(response);
                    if (publicCode.getCode().isEmpty()) {
                        throw new Throwable("Public activation code is empty!");
                    }
                    publicActivationCode = publicCode.getCode();
                    break;

                case 404:
                    throw new Throwable("404");

                case 500:
                    throw new Throwable("500 - Internal Server error");

                default:
                    throw new Throwable("Something bad happened");

            }
        } finally {
            closeResponse(response);
        }
        return publicActivationCode;
    }

    @WorkerThread
    @VisibleForTesting
    public PublicActivationCode parseResponse(final Response response) throws IOException {
        // Reads the whole body into a string and binds it to PublicActivationCode; the body is not
        // closed here, so callers other than manageResponseErrorCode must close it themselves.
        return ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), PublicActivationCode.class);
    }

    public Single<String> getPublicActivationCode(@NonNull final String publicAppUrl) {
        return new Single<String>() {
            @Override
            protected void subscribeActual(final SingleObserver<? super String> observer) {
                // The disposable is not linked to the HTTP call: disposing it only stops onSuccess
                // or onError from being delivered, while the request itself still runs to
                // completion.
                final Disposable disposable = Disposables.empty();
                observer.onSubscribe(disposable);
                // Turns the Java locale form into a language tag, e.g. en_US becomes en-US.
                String locale = Locale.getDefault().toString().replace('_', '-');
                HashMap<String, String> headerMap = new HashMap<>();

                headerMap.put("Accept-Language", locale);

                RemoteUrlLoader client = new RemoteUrlLoader(publicAppUrl, headerMap);
                Callback cb = new Callback() {
                    @Override
                    public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
                        if (!disposable.isDisposed()) {
                            observer.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
                        String code;
                        try {
                            code = manageResponseErrorCode(response);
                        } catch (Throwable throwable) {
                            if (!disposable.isDisposed()) {
                                observer.onError(throwable);
                            }
                            return;
                        }
                        if (!disposable.isDisposed()) {
                            observer.onSuccess(code);
                        }
                    }
                };
                try {
                    // Enqueues the request and returns; cb is invoked later, when the request
                    // finishes or fails.
                    client.postEnqueued(null, null, cb);
                } catch (MalformedURLException | CharacterCodingException e) {
                    Timber.e(e);
                    if (!disposable.isDisposed()) {
                        observer.onError(e);
                    }
                }
            }
        };
    }
}
