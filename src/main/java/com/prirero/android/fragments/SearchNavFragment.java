/*
 * Runs a debounced search over the nav doc's data source from a toolbar search field. Typing posts
 * the text to mHandler as a delayed message. When that message is handled, performSearch runs if
 * the fragment is active. performSearch cancels any running SearchExecutor, shows the spinner and
 * starts a new executor. Its results become row infos through BaseRowsDataCalculator and replace
 * the adapter contents on the main thread. The last rows (baseRowInfos) refill the adapter when
 * the view is recreated, and the last handled query (currentSearch) is put back into the field
 * when the menu is rebuilt.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.tasks.precalculaterows.BaseRowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.SearchFragmentView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SearchNavFragment extends NavFragment<RenderableNavDoc, SearchFragmentView> {

    protected static final String TAG = SearchNavFragment.class.getSimpleName();
    /**
     * One second, in milliseconds, between the last keystroke and the search it triggers; each
     * keystroke removes the pending message, so the wait restarts.
     */
    protected static final long SEARCH_DELAY = TimeUnit.SECONDS.toMillis(1);
    protected SearchFragmentView mView;
    protected SearchExecutor mCurrentTask;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Starts non-null so restoreCurrentSearchEventually can call isEmpty without a null check; it
     * changes only when a queued message is handled, not on every keystroke.
     */
    private String currentSearch = "";
    /**
     * Rows from the last successful search, kept on the fragment so they outlive the view.
     */
    private List<BaseRowInfo> baseRowInfos;
    /**
     * Runs the search for the text carried by a (delayed) message.
     */
    protected Handler mHandler = new Handler() {



        @Override
        public void handleMessage(Message message)
        {
            // Stored before the isActive check, so the query is remembered and restored later even
            // when the search itself is skipped.
            currentSearch = (String) message.obj;
            try {
                if (isActive()) {
                    performSearch(currentSearch);
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflateFragmentView(inflater, container, R.layout.fragment_search_nav);

        mView = new SearchFragmentView(this, getNavDoc(), fragmentView);
        mView.setAdapter(getNavDoc());

        mView.setupViews();
        // After view recreation the new adapter starts empty, so earlier search rows are copied
        // back in; with no earlier search nothing is added.
        if (baseRowInfos != null && !baseRowInfos.isEmpty()) {
            mView.getAdapter().addAll(baseRowInfos);
            mView.getAdapter().notifyDataSetChanged();
        }
        return mView.getView();
    }


    @Override
    protected void onReloadTriggered() {
    }


    /**
     * Cancelling comes first so a slower, older search cannot finish after and overwrite a newer
     * one; a null or empty query only cancels, leaving the shown rows and spinner as they are.
     */
    protected void performSearch(final String searchText) {
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }

        if (Strings.isNullOrEmpty(searchText)) {
            return;
        }

        if (mView.getViewHolder().getSpinner() != null) {
            mView.getViewHolder().getSpinner().setVisibility(View.VISIBLE);
        }

        mCurrentTask = new SearchExecutor(getNavDoc().getDataSource()) {
            @Override
            protected void onDone(List<Map<String, Object>> results) {
                // The executor's raw maps are turned into row infos, and observeOn moves the
                // subscriber onto the main thread because it touches the adapter and views.
                new BaseRowsDataCalculator(getNavDoc(), results)
                        .getRowInfos()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(rowInfos -> {
                            baseRowInfos = rowInfos;
                            // Clear then addAll replaces the previous result set instead of
                            // appending to it.
                            mView.getAdapter().clear();
                            mView.getAdapter().addAll(rowInfos);
                            mView.getAdapter().notifyDataSetChanged();
                            if (mView.getViewHolder().getSpinner() != null) {
                                mView.getViewHolder().getSpinner().setVisibility(View.GONE);
                            }
                            searchView.clearFocus();
                        }, throwable -> {
                            if (mView.getViewHolder().getSpinner() != null) {
                                mView.getViewHolder().getSpinner().setVisibility(View.GONE);
                            }
                        });
            }

            @Override
            protected void onError(Throwable e) {
                super.onError(e);

                if (mView.getViewHolder().getSpinner() != null) {
                    mView.getViewHolder().getSpinner().setVisibility(View.GONE);
                }
            }
        };
        mCurrentTask.execute(searchText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setNavMenu() {

        // Detaches the listener from any previous search view before a new menu is inflated, so
        // the old field cannot queue searches.
        clearQueryTextListener();
        // Inflate a menu to be displayed in the toolbar
        Menu menu = inflateMenu(R.menu.list_nav_options);

        searchItem = menu.findItem(R.id.menu_search);
        MenuItem filteringItem = menu.findItem(R.id.menu_filtering_trigger);
        if (filteringItem != null) filteringItem.setVisible(false);
        searchItem.setTitle(getTrHelper().find("general.search"));
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        // Runs before the query listener is attached at the end of this method, so putting the old
        // query back does not queue a new search.
        restoreCurrentSearchEventually();

        // Focus the search field and show the keyboard unless the nav drawer is open.
        if (!getPrireRoActivity().isNavDrawerOpen()) {
            searchView.requestFocus();
            searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
            // Waits 400 ms so the field has focus and is laid out before the keyboard is shown.
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceHelper.showKeyboard(searchView.getContext(), searchView.findFocus());
                }
            }, 400);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mView == null || Strings.isNullOrEmpty(query)) {
                    return true;
                }
                // Submitting drops any pending debounced message and sends one with zero delay, so
                // pressing search after typing "abc" runs at once instead of waiting the full
                // second.
                mHandler.removeMessages(0);
                Message msg = mHandler.obtainMessage(0, query);
                mHandler.sendMessageDelayed(msg, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Empty text queues nothing, so clearing the field keeps the current results on
                // screen.
                if (mView != null && newText != null && newText.length() > 0) {
                    mHandler.removeMessages(0);
                    Message msg = mHandler.obtainMessage(0, newText);
                    mHandler.sendMessageDelayed(msg, SEARCH_DELAY);
                }
                return true;
            }
        });


    }


    @Override
    public void onDestroyOptionsMenu() {
        clearQueryTextListener();
    }


    /**
     * Sets searchItem to null after detaching, so a second call, from setNavMenu or
     * onDestroyOptionsMenu, does nothing.
     */
    private void clearQueryTextListener() {
        if (searchItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(null);
            searchItem = null;
        }
    }

    private void restoreCurrentSearchEventually() {
        if (searchView != null && !currentSearch.isEmpty()) {
            searchView.setQuery(currentSearch, false);
        }
    }
}
