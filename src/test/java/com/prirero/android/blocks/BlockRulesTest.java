/*
 * Checks how the app's shared Jackson object mapper reads blocks, card elements and badges, and
 * what the card creator builds from them. The card tests read a block_card from JSON, ask its
 * creator for a view inside a FrameLayout themed with AppTheme, call setupBlockView, and then
 * inspect the children of the card layout. assertMargins reads the four margins of an element's
 * text container and compares them in one list, so a failure shows all sides at once.
 */
package com.prirero.android.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.bottombar.data.Badge;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.models.block.TextBlockInfo;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How blocks are read with the app's own object mapper, and the rules cards and badges rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {

    @Test
    public void anUnknownBlockTypeFallsBackToTheTextBlockWithoutLosingTheOthers() throws Exception {
        // block_hologram is no known type; the list must still hold both entries, the first read
        // as a TextBlockInfo with type UNKNOWN and the second unchanged.
        List<BlockInfo> blocks = ObjectMapperFactory.getObjectMapper().readValue(
                "[{\"id\":\"a\",\"block_type\":\"block_hologram\"},{\"id\":\"b\",\"block_type\":\"block_separator\"}"
                        + "]",
                new TypeReference<List<BlockInfo>>() {
                });
        assertEquals(2, blocks.size());
        assertTrue(blocks.get(0) instanceof TextBlockInfo);
        assertEquals(BlockType.UNKNOWN, blocks.get(0).getBlockType());
        assertEquals(BlockType.SEPARATOR, blocks.get(1).getBlockType());
        // and it renders with the text block's holder
        assertEquals(BlockType.UNKNOWN, BlockType.fromViewType(BlockType.UNKNOWN.getViewType()));
    }

    @Test
    public void cardElementsKeepTheirOrderAndAMissingMarginSideTakesTheDefault() throws Exception {
        // Three elements: a text whose margin gives only left as 0, a divider, and a text with no
        // margin at all.
        BlockInfo card = ObjectMapperFactory.getObjectMapper().readValue("{\"id\":\"c\",\"block_type\":\"block_card\","
                + "\"data\":{\"elements\":[{\"type\":\"text\",\"config\":{\"text\":\"First\",\"margin\":{\"left\":0}}},"
                + "{\"type\":\"divider\",\"config\":{}},{\"type\":\"text\",\"config\":{\"text\":\"Second\"}}],\"content\":{}}}", BlockInfo.class);
        // The theme wrapper gives the views inflated below the app's theme attributes.
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        // The FrameLayout serves only as the parent for the block view the creator inflates.
        CardBlockCreator creator = (CardBlockCreator) card.getNewBlockCreator().createNewBlockView(new FrameLayout(context), 1);
        creator.setupBlockView();
        ViewGroup elements = creator.viewHolder.getBlockCardLayout();
        // The divider counts as a child but shows no text, so there are three children and only
        // two visible texts.
        assertEquals(3, elements.getChildCount());
        assertEquals(Arrays.asList("First", "Second"), AppHarness.visibleTexts(elements));
        // 8 dp on each side the card leaves out; the 0 it gives stays
        int eight = ScreenUtils.pxFromDp(context, 8);
        // The first text keeps its left margin of 0 and takes 8 dp on the other sides; the last
        // child, with no margin given, takes 8 dp on all four.
        assertMargins(elements.getChildAt(0), 0, eight, eight, eight);
        assertMargins(elements.getChildAt(2), eight, eight, eight, eight);
    }

    @Test
    public void anUnknownCardElementTypeIsSkippedWithoutLosingTheCard() throws Exception {
        // hologram is no known element type; the card must still render both texts around it, in
        // their order.
        BlockInfo card = ObjectMapperFactory.getObjectMapper().readValue("{\"id\":\"c\",\"block_type\":\"block_card\","
                + "\"data\":{\"elements\":[{\"type\":\"text\",\"config\":{\"text\":\"First\"}},"
                + "{\"type\":\"hologram\",\"config\":{}},{\"type\":\"text\",\"config\":{\"text\":\"Second\"}}],\"content\":{}}}", BlockInfo.class);
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        CardBlockCreator creator = (CardBlockCreator) card.getNewBlockCreator().createNewBlockView(new FrameLayout(context), 1);
        creator.setupBlockView();
        assertEquals(Arrays.asList("First", "Second"), AppHarness.visibleTexts(creator.viewHolder.getBlockCardLayout()));
    }

    private static void assertMargins(View element, int left, int top, int right, int bottom) {
        // Margins are read from the cb_text_container view inside the element, not from the
        // element itself, and listed as left, top, right, bottom.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) element.findViewById(R.id.cb_text_container).getLayoutParams();
        assertEquals(Arrays.asList(left, top, right, bottom),
                Arrays.asList(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));
    }

    @Test
    public void aBadgeSourceNeedsOnlyItsCount() {
        // The source holds only a badge count of 3, so displayEmptyBadge must come out false.
        Badge badge = ObjectMapperFactory.getObjectMapper().convertValue(Collections.singletonMap("badge", 3), Badge.class);
        assertEquals(3, badge.getBadge());
        assertFalse(badge.getDisplayEmptyBadge());
    }
}
