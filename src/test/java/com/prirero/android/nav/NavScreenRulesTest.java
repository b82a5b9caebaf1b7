/*
 * Checks the parsing and grouping rules behind the sessions and agenda screens directly, under
 * Robolectric but without launching the activity: type lookups from strings and row render types,
 * and CalculateDaysHeader turning rows into day pages.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;

import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.SessionsNavFragment.SessionType;
import com.prirero.android.models.agenda.AgendaRowType;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;
import com.prirero.android.utils.RenderValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the sessions and agenda screens rest on: a session's type, its day page, and an
 * agenda row's type.
 */
@RunWith(RobolectricTestRunner.class)
public class NavScreenRulesTest {

    @Test
    public void sessionTypeIgnoresCaseAndFallsBackToRegular() {
        // Lookup ignores case, and an unknown name such as keynote or null falls back to Regular
        // instead of throwing.
        assertEquals(SessionType.Master, SessionType.fromString("MASTER"));
        assertEquals(SessionType.Regular, SessionType.fromString("keynote"));
        assertEquals(SessionType.Regular, SessionType.fromString(null));
        // A track row render type maps to Track, while a plain text row falls back to Regular.
        assertEquals(SessionType.Track, SessionType.fromRowRenderType(RowRenderType.TrackSession2Row));
        assertEquals(SessionType.Regular, SessionType.fromRowRenderType(RowRenderType.TextRow));
        assertEquals(AgendaRowType.BANNER, AgendaRowType.fromTypeString("Banner"));
        assertEquals(AgendaRowType.REGULAR, AgendaRowType.fromTypeString(null));
    }

    @Test
    public void daysBecomeOnePagePerKeyInKeyOrderTitledFromTheirFirstRow() {
        List<BaseSessionRowInfo> rows = new ArrayList<>();
        // Three rows with two distinct keys, given out of key order: 06-10 Late, 06-09 Early,
        // 06-10 Later.
        for (String[] session : new String[][]{{"2026-06-10", "Late"}, {"2026-06-09", "Early"}, {"2026-06-10", "Later"}}) {
            BaseSessionRowInfo row = new BaseSessionRowInfo();
            row.pageKey = session[0];
            row.rawData = new RenderValues();
            row.rawData.put("name", session[1]);
            rows.add(row);
        }
        // blockingFirst takes the first list emitted by prepareValues synchronously, so the
        // assertions run on finished pages.
        List<SessionsNavFragment.SessionPage> pages =
                new SessionsNavFragment.CalculateDaysHeader(rows, "{{key}} from {{name}}").prepareValues().blockingFirst();
        // Pages are ordered by key, so 06-09 comes first though its row came second; a page prints
        // as its key.
        assertEquals("[2026-06-09, 2026-06-10]", pages.toString());
        // {{key}} is filled with the page key and {{name}} from the page's first row in input
        // order, Late rather than Later, giving "2026-06-10 from Late"; both 06-10 rows land on
        // this page.
        assertEquals("2026-06-10 from Late", pages.get(1).getTitle());
        assertEquals(2, pages.get(1).getValues().size());
    }
}
