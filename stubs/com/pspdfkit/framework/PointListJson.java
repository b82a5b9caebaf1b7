// Stand-in for the PDF SDK's PointListJson, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.util.List;
import org.json.JSONArray;

public class PointListJson {
    public static org.json.JSONArray toJsonArray(List<? extends Number> arg0) { return null; }
    public static List fromJsonArray(JSONArray arg0) { return null; }
}
