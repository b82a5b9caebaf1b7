/*
 * Rates a typed password's strength through a remote check endpoint and colors a TextInputLayout
 * with a matching message. checkPassword debounces input through a Handler, so only the last
 * password typed within the delay is sent. The handler then cancels any running
 * PasswordCheckerTask and starts a new one. That task posts the password, reads back a score and
 * caches it by password. onSuccess maps the score to a translated label and a color, and stores
 * the score as a tag on the view.
 */
package com.prirero.android.helpers;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.utils.ObjectMapperFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class PasswordCheckerHelper {

    private TextInputLayout textInputLayout;

    public PasswordCheckerHelper(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    private PasswordCheckerTask passwordCheckerTask;
    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the helper;
     * each message carries the password in obj.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String password = (String) msg.obj;
            sendPassword(password);
        }
    };
    protected static final long SEARCH_DELAY = 200; // in Millis
    /**
     * Scores by password, shared by every task of this helper instance; entries are never removed.
     */
    private Map<String, Integer> cache = new HashMap<>();

    private void sendPassword(String password) {
        if (passwordCheckerTask != null) {
            passwordCheckerTask.cancel(true);
        }
        passwordCheckerTask = new PasswordCheckerTask(textInputLayout);
        passwordCheckerTask.executeSerial(password);
    }

    public void checkPassword(String password) {
        // Send msg to handler with delay to create the effect of a delayed text filter
        mHandler.removeMessages(0);
        Message msg = mHandler.obtainMessage(0, password);
        mHandler.sendMessageDelayed(msg, SEARCH_DELAY);
    }

    private class PasswordCheckerTask extends AsyncTask<String, Void, Integer> {

        final RemoteUrlLoader remoteUrlLoader;

        private TextInputLayout textInputLayout;

        public PasswordCheckerTask(TextInputLayout textInputLayout) {
            this.textInputLayout = textInputLayout;
            remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/check");
        }

        @SuppressWarnings("SpellCheckingInspection")
        @Override
        protected Integer doInBackground(String... params) throws Exception {
            String password = params[0];

            Map<String, String> postData = new HashMap<>();
            postData.put("password", password);

            // The request is sent before the cache is checked, so a cached password still triggers
            // a call; a cache hit only skips parsing the body.
            Response response = remoteUrlLoader.post(postData);

            if (cache.get(password) != null) {
                return cache.get(password);
            } else {

                // Reads the whole body as bytes and binds it to
                // DsAccountLoginPasswordCheckResponse; only the score field is used.
                DsAccountLoginPasswordCheckResponse resp = ObjectMapperFactory
                        .getObjectMapper()
                        .readValue(response.body().bytes(), DsAccountLoginPasswordCheckResponse.class);
                cache.put(password, resp.score);

                return resp.score;
            }
        }

        @Override
        protected void onSuccess(Integer result) {
            int color;
            // Stores the raw score under R.id.password_strength, so other code can read the last
            // strength from the view itself.
            textInputLayout.setTag(R.id.password_strength, result);
            // The Integer result is unboxed here; 3 and any other value, for example 7 or -1, fall
            // through to the very strong label and color.
            switch (result) {
                case 0:
                    textInputLayout.setError(TrHelper.getInstance().findBundled("general.password_check.low"));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_1);
                    break;
                case 1:
                    textInputLayout.setError(TrHelper.getInstance().findBundled("general.password_check.medium"));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_2);
                    break;
                case 2:
                    textInputLayout.setError(TrHelper.getInstance().findBundled("general.password_check.strong"));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_3);
                    break;
                case 3:
                default:
                    textInputLayout.setError(TrHelper.getInstance().findBundled("general.password_check.very_strong"));
                    color = ContextCompat.getColor(textInputLayout.getContext(), R.color.password_strength_4);
                    break;
            }

            try {
                // Reflection reaches the private mErrorView to recolor the error text.
                // getDeclaredField looks only at the runtime class, so a subclass of
                // TextInputLayout throws NoSuchFieldException. The background tint below sits in
                // the same try, so it is skipped as well.
                Field f = textInputLayout.getClass().getDeclaredField("mErrorView");
                f.setAccessible(true);
                if (f != null) {
                    TextView error = ((TextView) f.get(textInputLayout));
                    if (error != null) {
                        error.setTextColor(color);
                    }
                }
                // SRC_ATOP tints the edit text's background drawable with the same strength color.
                textInputLayout.getEditText().getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } catch (NoSuchFieldException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class DsAccountLoginPasswordCheckResponse {
        @JsonProperty("score")
        public int score;
    }

}
