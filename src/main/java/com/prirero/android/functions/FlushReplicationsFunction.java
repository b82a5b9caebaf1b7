/*
 * Flushes replications through the ServiceManager singleton, with the scope taken from the "id"
 * parameter. A single string id is wrapped in a one-element list, and a list is passed through as
 * it is. Any other value, including a missing id, uses the no-argument flush.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.prirero.android.services.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class FlushReplicationsFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment currentFragment) {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        Object id = getParameters().get("id");

        if(id instanceof String) {
            final List<String> singleElemList = new ArrayList<>();
            singleElemList.add((String) id);
            serviceManager.flushReplications(singleElemList);
        } else if(id instanceof List) {
            serviceManager.flushReplications((List<String>) id);
        } else {
            serviceManager.flushReplications();
        }
    }
}
