/*
 * Renders a row that reflects replication state. Once the replication service connects, it
 * registers a status listener and paints the current status at once. Each later status change is
 * posted to the main looper and mapped to one group of mustache templates: syncing, synced or
 * error. The templates are rendered with the row's raw data into a title, an image URI and a
 * rotate flag. The row view is held weakly, and when it has been collected the listener is removed
 * instead of updating.
 */
package com.prirero.android.ui.inflaters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.couchbase.lite.replicator.Replication;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.listeners.ReplicationServicesCallBack;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.services.ReplicationService;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Displays sync-status
 *
 */
public class SyncRowInflater extends BaseRowInflater<BaseRowInflater.BaseRowViewHolder, BaseRowInfo> {

    /**
     * Fixed key used both to add the listener and to remove it once the row view is gone, so every
     * instance of this inflater registers under the same key.
     */
    public static final String REPLICATORS_LISTENER_ID = "syncrow_nav";
    /**
     * Singleton fetched once in the constructor, used both to wait for the service and to reach
     * the replicators status.
     */
    protected final ServiceManager mSmgr;

    public SyncRowInflater() {
        mSmgr = ServiceManager.getInstance();
    }

    /**
     * Binds the row and starts listening for sync status changes once the replication service is connected.
     *
     * @param holder view holder to bind data to
     * @param info   row information
     */
    @Override
    public void setupViews(final BaseRowInflater.BaseRowViewHolder holder, final BaseRowInfo info) {

        super.setupViews(holder, info);

        // The status object is fetched inside this callback, so the listener is attached only
        // after the service has connected.
        mSmgr.addServiceConnectedCallBack(new ReplicationServicesCallBack() {
            @Override
            public void onServiceConnected() {
                ReplicationService.ReplicatorsStatus status = mSmgr.getReplicatorsStatus();
                // Held weakly so the long-lived listener does not keep the row view reachable;
                // updateSyncStatus checks it before each update.
                final WeakReference<View> reference = new WeakReference<View>(holder.itemView);
                status.addListener(REPLICATORS_LISTENER_ID, new ReplicatorsStatusListener() {
                    // Bound to the main looper so that view updates from status events run on the
                    // UI thread, whichever thread delivers the event.
                    private Handler mHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void onEventSyncStatusChanged(final ReplicationService.EventSyncStatus eventSyncStatus) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSyncStatus(eventSyncStatus, reference, info.rawData);
                            }
                        });
                    }
                });
                // Applies the current status right away rather than waiting for the next change
                // event; this call runs directly on the thread that invokes onServiceConnected.
                updateSyncStatus(status.getCurrentEventSyncStatus(), reference, info.rawData);
            }
        });
    }

    /**
     * Maps a replication status to template keys and applies the rendered result to the row's
     * title and image. For example, REPLICATION_ACTIVE reads syncing_title, syncing_img and
     * syncing_img_rotating; IDLE and STOPPED both read the synced_ keys; OFFLINE reads the error_
     * keys.
     */
    protected void updateSyncStatus(ReplicationService.EventSyncStatus status, final WeakReference<View> reference, RenderValues data) {
        Replication.ReplicationStatus replicationStatus = status.getReplicationStatus();

        // A cleared reference means the row view is gone, so the listener is unregistered and
        // nothing is drawn.
        if (reference.get() == null) {
            mSmgr.getReplicatorsStatus().removeListener(REPLICATORS_LISTENER_ID);
            return;
        }

        View view = reference.get();

        String tmpl_title;
        String tmpl_content;
        String rotate;

        // Templates come from this inflater's nav doc, not from the row info, and are looked up by
        // fixed key names.
        Map<String, Object> mustacheTemplates = getNavDoc().getMustacheTemplates();

        if (replicationStatus == Replication.ReplicationStatus.REPLICATION_ACTIVE) {
            tmpl_title = (String) mustacheTemplates.get("syncing_title");
            tmpl_content = (String) mustacheTemplates.get("syncing_img");
            rotate = (String) mustacheTemplates.get("syncing_img_rotating");

            tmpl_title = MustacheHelper.execute(tmpl_title, data);
            tmpl_content = MustacheHelper.execute(tmpl_content, data);
            rotate = MustacheHelper.execute(rotate, data);
        } else if (replicationStatus == Replication.ReplicationStatus.REPLICATION_IDLE ||
                replicationStatus == Replication.ReplicationStatus.REPLICATION_STOPPED) {

            tmpl_title = (String) mustacheTemplates.get("synced_title");
            tmpl_content = (String) mustacheTemplates.get("synced_img");
            rotate = (String) mustacheTemplates.get("synced_img_rotating");

            tmpl_title = MustacheHelper.execute(tmpl_title, data);
            tmpl_content = MustacheHelper.execute(tmpl_content, data);
            rotate = MustacheHelper.execute(rotate, data);
        } else if (replicationStatus == Replication.ReplicationStatus.REPLICATION_OFFLINE) {
            tmpl_title = (String) mustacheTemplates.get("error_title");
            tmpl_content = (String) mustacheTemplates.get("error_img");
            rotate = (String) mustacheTemplates.get("error_img_rotating");

            tmpl_title = MustacheHelper.execute(tmpl_title, data);
            tmpl_content = MustacheHelper.execute(tmpl_content, data);
            rotate = MustacheHelper.execute(rotate, data);
        } else {
            // Any other status returns before touching the views, so the previous title and image
            // stay as they were.
            return;
        }

        TextView textView = (TextView) view.findViewById(R.id.title);
        if (textView != null) {
            // An empty or missing rendered title hides the text but keeps its space in the layout.
            if (!Strings.isNullOrEmpty(tmpl_title)) {
                textView.setText(tmpl_title);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE); // just hide it, don't remove from layout
            }
        }
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        if (imageView != null) {
            // Copied into a final local so the anonymous loading listener can read it.
            final String renderedRotate = rotate;
            // The rendered image template is used directly as the image URI, and the title has
            // already been set before this asynchronous load finishes.
            ImageLoader.getInstance().displayImage(tmpl_content, imageView, new ImageLoadingListener() {


                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a rendered value equal to true, ignoring case, starts the spin; any
                    // other value clears a running animation.
                    if (renderedRotate.equalsIgnoreCase("true")) {
                        // One full turn around the image centre, with the pivot at half the width
                        // and half the height, lasting one second, linear and repeating forever.
                        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnim.setDuration(1000);
                        rotateAnim.setInterpolator(new LinearInterpolator());
                        rotateAnim.setRepeatCount(Animation.INFINITE);
                        imageView.startAnimation(rotateAnim);
                    } else {
                        imageView.setAnimation(null);
                    }
                    // The image becomes visible only after a successful load, since the failure
                    // and cancel callbacks do nothing.
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
}
