/*
 * Sorts a script's string output, in the constructor, into one of three states: failed, plain
 * text, or JSON parsed into T. The constructor reads the target type from the subclass's
 * getResponseType. Because that call runs during superclass construction, it must not rely on any
 * subclass instance field. The getters then expose whichever state was chosen.
 */
package com.prirero.android.dto.appscripts;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public abstract class ScriptResult<T> {

    protected static final String TAG = ScriptResult.class.getSimpleName();

    /**
     * Set when the input was null or empty, or contained a brace but failed to parse; resultString
     * and resultData then both stay null.
     */
    private boolean parsingFailed;
    private String resultString;
    private T resultData;

    public ScriptResult(String resultString) {
        if (Strings.isNullOrEmpty(resultString)) {
            PrireRoLog.e(TAG, "No app script resultData to parse: " + resultString);
            this.parsingFailed = true;
        } else if (!resultString.contains("{")) {// no JSON object in the result, keep it as plain text
            this.resultString = resultString;
        } else {
            try {
                // The shared mapper parses into the subclass's type; a JSON result leaves
                // resultString null.
                this.resultData = ObjectMapperFactory.getObjectMapper().readValue(resultString, getResponseType());
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to parse app script resultData: " + resultString);
                this.parsingFailed = true;
            }
        }
    }

    /**
     * True only in the plain-text case, so a successfully parsed JSON result returns false here.
     */
    public boolean containsData() {
        return resultString != null;
    }

    public T getResultData() {
        return resultData;
    }

    public String getResultString() {
        return resultString;
    }

    public boolean isParsingFailed() {
        return parsingFailed;
    }

    @NonNull
    protected abstract TypeReference<T> getResponseType();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                        .add("resultData", resultData)
                        .add("resultString", resultString)
                        .add("parsingFailed", parsingFailed)
                        .omitNullValues()
                        .toString();
    }
}
