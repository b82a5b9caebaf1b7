/*
 * Bean that Jackson fills with a slider block's lazy data. The "config" key sets the slider config
 * and the "ds" key sets the data source, which getSourceLoader wraps in a SourceLoader.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;

/**
 * Bean that holds the data source and config of a slider block.
 */
public class SliderBlockData extends SingleActionBlockData<SliderContent> {

    private static final long serialVersionUID = -6686240871961276775L;

    SliderConfig sliderConfig;

    DataSource dataSource;

    public SliderBlockData() {
    }

    public SliderConfig getSliderConfig() {
        return this.sliderConfig;
    }

    public SourceLoader getSourceLoader() {
        // A new loader is built from the stored data source on every call, with a fixed
        // descriptive string passed along.
        return SourceLoader.forDataSource(this.dataSource, "sliderLazyBlockInfo's Ds");
    }

    @JsonProperty("ds")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @JsonProperty("config")
    public void setSliderConfig(SliderConfig sliderConfig) {
        this.sliderConfig = sliderConfig;
    }

}
