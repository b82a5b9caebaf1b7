package com.prirero.android.feed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.couchbase.lite.QueryRow;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.testing.AppHarness;

import org.robolectric.Robolectric;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The seed's new-post screen (nav_feed_post, a blocks_nav whose attachment block takes a photo or a
 * video) as a user opens it and posts, with the device's media store.
 */
final class FeedPost {

    private FeedPost() {
    }

    /** The device's media store: keeps what the app inserts, answers its data column and serves its files. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> {
                try {
                    return new FileInputStream(data(row));
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return row;
        }

        private String data(Uri uri) {
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{data(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static View openPostNav(ActivityScenario<PrireRoActivity> scenario) {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AppHarness.waitFor(scenario, 20, "the post screen replicated", a -> {
            try {
                return PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(Map.class, "nav_feed_post");
            } catch (Exception notYet) {
                return null;
            }
        });
        scenario.onActivity(activity -> PrireRoUri.parse("prirero://opennav?{\"_id\":\"nav_feed_post\"}").getFunction()
                .execute(activity.getSupportFragmentManager().findFragmentByTag("home")));
        return AppHarness.waitFor(scenario, 10, "the post screen", a -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("nav_feed_post");
            return f == null || f.getView() == null || f.getView().findViewById(R.id.rlCamera) == null ? null : f.getView();
        });
    }

    /** Taps Post in the toolbar and returns the attachment of the post the script stored. */
    static Object post(ActivityScenario<PrireRoActivity> scenario) {
        scenario.onActivity(a -> {
            Toolbar toolbar = a.findViewById(R.id.main_toolbar);
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                if ("Post".contentEquals(toolbar.getMenu().getItem(i).getTitle())) {
                    toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0);
                }
            }
        });
        return AppHarness.waitFor(scenario, 10, "the post stored", a -> {
            try {
                for (QueryRow row : PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase()
                        .createAllDocumentsQuery().run()) {
                    if (row.getDocumentId().startsWith("post_topic1_")) {
                        return row.getDocument().getProperty("attachment");
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return null;
        });
    }
}
