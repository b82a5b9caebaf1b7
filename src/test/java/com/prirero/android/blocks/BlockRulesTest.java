package com.prirero.android.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.models.block.TextBlockInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * How a nav's block list is read, with the app's own object mapper.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {

    @Test
    public void anUnknownBlockTypeFallsBackToTheTextBlockWithoutLosingTheOthers() throws Exception {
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
}
