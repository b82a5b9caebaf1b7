/*
 * Pager adapter that shows one AgendaDayFragment per agenda day, taking the page count and each
 * page's calendar index from the AgendaProvider. Because getItemPosition reports every page as
 * gone, a notifyDataSetChanged from onNavReady makes the pager rebuild all pages from the
 * provider's current data.
 */
package com.prirero.android.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.prirero.android.fragments.agenda.AgendaDayFragment;
import com.prirero.android.fragments.agenda.AgendaProvider;

public class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

    private AgendaProvider agendaProvider;

    public AgendaViewPagerAdapter(final FragmentManager fragmentManager, final AgendaProvider agendaProvider) {
        super(fragmentManager);
        this.agendaProvider = agendaProvider;
    }

    @Override
    public int getCount() {
        return agendaProvider.getNumberOfDays();
    }

    public void onNavReady() {
        // Refreshes whenever a provider is present, including when the agenda becomes empty.
        if(agendaProvider != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public AgendaDayFragment getItem(final int index) {
        if (agendaProvider.getNumberOfDays() == 0) {
            return null;
        }

        // Page index i maps to the i-th entry of the provider's calendar indices, and every
        // fragment shares the same provider instance.
        final AgendaDayFragment fragment = AgendaDayFragment.newInstance(agendaProvider.getCalendarIndices().get(index));

        fragment.setAgendaProvider(agendaProvider);

        return fragment;
    }

    //forces every page to be recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
