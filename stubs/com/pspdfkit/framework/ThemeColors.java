// Stand-in for the PDF SDK's ThemeColors, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;

public class ThemeColors {
    public ThemeColors(Context arg0) { }
    public Object thirdGroupIconRes;
    public Object secondGroupIconRes;
    public Object firstGroupIconRes;
    public Object groupTitleColor;
    public Object groupIconColor;
    public Object itemTitleColor;
    public Object itemValueColor;
    public Object itemHintColor;
    public Object fabBackgroundColor;
    public Object fabEditingIcon;
    public Object fabEditIcon;
    public Object fabIconColor;
}
