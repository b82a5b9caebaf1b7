/*
 * Loads the script stored under the "path" parameter and runs it with the optional "params" map
 * through the shared script executor. A script that cannot be read is logged and not run. A script
 * that runs but fails is logged through the callback, and a successful result is ignored.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Map;

public class RunScriptFunction extends PrireRoFunction {

    @Override
    public void execute(Fragment root) {
        Map<String, Object> queryParams = getParameters();
        final String pathToJs = CouchTyper.toString(queryParams.get("path"));
        // Passed on as is, which may be null when "params" is absent.
        Map<String, Object> params = CouchTyper.toNullableMap(queryParams.get("params"));

        try {
            String script = AppScripts.INSTANCE.getJsSourceCode(pathToJs);
            // pathToJs is passed along with the source, and both log messages use it.
            AsExecutors.getAsExecutor().runScript(script, params, pathToJs, new OnScriptExecutedCallBack() {
                @Override
                public void onErrorResult(Throwable throwable) {
                    PrireRoLog.e(TAG, "Error at running prirero://runscript (" + pathToJs + ")", throwable);
                }

                @Override
                public void onSuccessResult(Object o) {

                }
            });
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to execute prirero://runscript (" + pathToJs + ")", e);
        }
    }

}
