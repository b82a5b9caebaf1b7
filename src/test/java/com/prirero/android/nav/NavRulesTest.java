/*
 * Tests the rules beneath the nav screens without launching an activity: documents are built as
 * plain maps and converted with the shared ObjectMapper, then the test checks the fragment type a
 * nav string maps to, what NavFragment.createNavFragment returns or throws, the render type and
 * inflater chosen for a row, and how Themer sets a top margin and an icon tint.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.NavFragmentType;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.UnknownRowInflater;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules the nav screens rest on: which fragment a nav string gets, which row type a row
 * document renders as, and how a theme places and tints a view.
 */
@RunWith(RobolectricTestRunner.class)
public class NavRulesTest {

    @Test
    public void navStringsMapExactlyAndAnUnknownOneGetsNoFragment() {
        // Every enum value must map back from its own nav string, and only UNKNOWN may have no
        // fragment class.
        for (NavFragmentType type : NavFragmentType.values()) {
            assertEquals(type, NavFragmentType.fromString(type.getNavString()));
            assertEquals(type != NavFragmentType.UNKNOWN, type.getFragmentClass() != null);
        }
        // fromString matches strings exactly, so this upper-case string and null both give
        // UNKNOWN.
        assertEquals(NavFragmentType.UNKNOWN, NavFragmentType.fromString("ENUM_NAV"));
        assertEquals(NavFragmentType.UNKNOWN, NavFragmentType.fromString(null));

        NavDoc hologram = nav("hologram_nav");
        assertEquals(NavFragmentType.UNKNOWN, hologram.getNavType());
        try {
            // An UNKNOWN nav type makes createNavFragment throw IllegalStateException whose
            // message names navtype, while a null document gives null and list_nav gives a
            // fragment.
            NavFragment.createNavFragment(hologram);
            fail("an unknown navtype makes no fragment");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("navtype"));
        }
        assertNull(NavFragment.createNavFragment(null));
        assertNotNull(NavFragment.createNavFragment(nav("list_nav")));
    }

    @Test
    public void rowTypeIsChosenIgnoringCaseWithADoubleRowForUnknownAndNullForNone() {
        // Row types are matched ignoring case, so upper- and lower-case strings both resolve.
        assertEquals(RowRenderType.TextRow, row("TXTROW_NAV").getRowRenderType());
        assertEquals(RowRenderType.PersonRow, row("personrow_nav").getRowRenderType());
        // An unrecognised row type falls back to TextDoubleRow, and a render block with no navtype
        // at all gives Null.
        assertEquals(RowRenderType.TextDoubleRow, row("fancyrow_nav").getRowRenderType());
        assertEquals(RowRenderType.Null, row(null).getRowRenderType());
        // a row type without its own inflater still renders, through the unknown-row inflater
        assertTrue(row("conversationrow_nav").getInflater() instanceof UnknownRowInflater);
    }

    @Test
    public void aTopMarginIsAFractionOfTheSizeAndOneThatIsNoNumberLeavesTheMargin() throws Exception {
        View view = new View(ApplicationProvider.getApplicationContext());
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(10, 10);
        margins.topMargin = 7;
        view.setLayoutParams(margins);
        // The margin is 7 beforehand; "top" cannot be read as a number, so it stays 7.
        Themer.themeViewTopMargin("view", view, ObjectMapperFactory.getObjectMapper().readTree("{\"view\":{\"margin_top\":\"top\"}}"), 1000);
        assertEquals(7, margins.topMargin);
        // A numeric margin_top is a fraction of the size passed in: 0.25 of 1000 gives a top
        // margin of 250.
        Themer.themeViewTopMargin("view", view, ObjectMapperFactory.getObjectMapper().readTree("{\"view\":{\"margin_top\":\"0.25\"}}"), 1000);
        assertEquals(250, margins.topMargin);
    }

    @Test
    public void anIconTintWhoseColorCannotBeReadTintsBlack() throws Exception {
        ImageView image = new ImageView(ApplicationProvider.getApplicationContext());
        // The tint is enabled but its color is an empty string, which Themer cannot read, so the
        // tint list falls back to black.
        Themer.themeImageView("image_view", image, ObjectMapperFactory.getObjectMapper().readTree(
                "{\"image_view\":{\"icons_color\":{\"enabled\":true,\"color\":\"\"}}}"));
        assertEquals(Color.BLACK, ImageViewCompat.getImageTintList(image).getDefaultColor());
    }

    private static NavDoc nav(String navType) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", "nav_rule");
        doc.put("navtype", navType);
        // convertValue turns the map straight into a NavDoc, so only _id and navtype are set.
        return ObjectMapperFactory.getObjectMapper().convertValue(doc, NavDoc.class);
    }

    private static RowNavDoc row(String rowType) {
        Map<String, Object> render = new HashMap<>();
        // With a null type the navtype key is left out of render altogether, which is the case
        // that yields RowRenderType.Null.
        if (rowType != null) {
            render.put("navtype", rowType);
        }
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", "row_rule");
        doc.put("render", render);
        return ObjectMapperFactory.getObjectMapper().convertValue(doc, RowNavDoc.class);
    }
}
