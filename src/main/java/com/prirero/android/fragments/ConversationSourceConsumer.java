/*
 * Connects a ConversationNavFragment to the SourceConsumer interface. Loaded data is passed to the
 * fragment's onPostsLoaded. The remaining callbacks (error handling, source handling and the debug
 * toast) are each routed to SourceConsumerDefaults with this consumer as the first argument, so
 * their behavior is shared with the other consumers that delegate the same way.
 */
package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceConsumerDefaults;

import java.util.List;
import java.util.Map;

public final class ConversationSourceConsumer implements SourceConsumer {
    /**
     * Fixed for the consumer's lifetime; it is the only place loaded data is sent.
     */
    private final ConversationNavFragment conversationNavFragment;

    public ConversationSourceConsumer(ConversationNavFragment conversationNavFragment) {
        this.conversationNavFragment = conversationNavFragment;
    }

    @Override
    public void handleError(Throwable e) {
        SourceConsumerDefaults.handleError(this, e);
    }

    @Override
    public void handleSource(List<Map<String, Object>> list) {
        SourceConsumerDefaults.handleSource(this, list);
    }

    @Override
    public void onError() {
        SourceConsumerDefaults.onError(this);
    }

    @Override
    public void onError(Throwable e) {
        SourceConsumerDefaults.onError(this, e);
    }

    @Override
    public final void onSourceLoaded(List data) {
        conversationNavFragment.onPostsLoaded(data);
    }

    @Override
    public void toastErrorIfDebug() {
        SourceConsumerDefaults.toastErrorIfDebug(this);
    }
}
