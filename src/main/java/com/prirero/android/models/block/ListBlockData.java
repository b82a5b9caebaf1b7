/*
 * Block data for a list block, adding to the single-action data a data source (JSON key "ds") and
 * the right button's action strings. getSourceLoader builds a new loader on each call from that
 * data source and the content's title text, and the list creator reads its rows through it.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;

import java.util.List;

public class ListBlockData extends SingleActionBlockData<ListContent> {
    private static final long serialVersionUID = -6686240871961276775L;

    DataSource dataSource;
    List<String> rightButtonActions;

    public List<String> getRightButtonActions() {
        return rightButtonActions;
    }

    @JsonProperty("ds")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @JsonProperty("right_button_actions")
    public void setRightButtonActions(List<String> rightButtonActions) {
        this.rightButtonActions = rightButtonActions;
    }

    public SourceLoader getSourceLoader() {
        return SourceLoader.forDataSource(dataSource, content.getTitleText());
    }
}
