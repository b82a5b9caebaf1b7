// Stand-in for the PDF SDK's ThemeColors, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;

public class ThemeColors {
    public ThemeColors(Context arg0) { }
    public int thirdGroupIconRes;
    public int secondGroupIconRes;
    public int firstGroupIconRes;
    public int groupTitleColor;
    public int groupIconColor;
    public int itemTitleColor;
    public int itemValueColor;
    public int itemHintColor;
    public int fabBackgroundColor;
    public int fabEditingIcon;
    public int fabEditIcon;
    public int fabIconColor;
}
