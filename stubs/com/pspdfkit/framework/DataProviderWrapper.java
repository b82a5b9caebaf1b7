// Stand-in for the PDF SDK's DataProviderWrapper, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.document.providers.DataProvider;

public class DataProviderWrapper {
    public DataProviderWrapper(DataProvider arg0) { }
}
