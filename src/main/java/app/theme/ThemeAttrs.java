/*
 * Holds constant int arrays, each followed by _indexN constants that name positions in that array,
 * so callers can pick an entry, or the matching slot of anything ordered like the array, by name
 * rather than by a bare number. The class holds only static members and being abstract cannot be
 * instantiated directly.
 */
package app.theme;

public abstract class ThemeAttrs {
    /**
     * Seven entries, indexed 0 to 6; for example WidgetTint_index3 = 3 selects the fourth value,
     * 2130969889.
     */
    public static final int[] WidgetTint = {2130969219, 2130969220, 2130969850, 2130969889, 2130969907,
            2130969910, 2130969913};
    public static final int WidgetTint_index0 = 0;
    public static final int WidgetTint_index1 = 1;
    public static final int WidgetTint_index2 = 2;
    public static final int WidgetTint_index3 = 3;
    public static final int WidgetTint_index4 = 4;
    public static final int WidgetTint_index5 = 5;
    public static final int WidgetTint_index6 = 6;

    /**
     * Ten entries, with a constant for every position from 0 to 9.
     */
    public static final int[] ViewStyle = {2130968648, 2130968925, 2130968994, 2130968996, 2130969001,
            2130969175, 2130969176, 2130969177, 2130969246, 2130969812};
    public static final int ViewStyle_index0 = 0;
    public static final int ViewStyle_index1 = 1;
    public static final int ViewStyle_index2 = 2;
    public static final int ViewStyle_index3 = 3;
    public static final int ViewStyle_index4 = 4;
    public static final int ViewStyle_index5 = 5;
    public static final int ViewStyle_index6 = 6;
    public static final int ViewStyle_index7 = 7;
    public static final int ViewStyle_index8 = 8;
    public static final int ViewStyle_index9 = 9;

    /**
     * Ten entries; constants exist for positions 0 to 6, 8 and 9, none for 7, so Divider[7] is
     * reachable only by its number.
     */
    public static final int[] Divider = {2130968620, 2130968621, 2130968622, 2130968623, 2130968625,
            2130968626, 2130968627, 2130968628, 2130968629, 2130968630};
    public static final int Divider_index0 = 0;
    public static final int Divider_index1 = 1;
    public static final int Divider_index2 = 2;
    public static final int Divider_index3 = 3;
    public static final int Divider_index4 = 4;
    public static final int Divider_index5 = 5;
    public static final int Divider_index6 = 6;
    public static final int Divider_index8 = 8;
    public static final int Divider_index9 = 9;

    /**
     * Single-entry array whose only valid index is 0.
     */
    public static final int[] TextViewTint = {2130969173};
    public static final int TextViewTint_index0 = 0;

    public static final int[] TextViewStroke = {2130969178, 2130969179};
    public static final int TextViewStroke_index0 = 0;
    public static final int TextViewStroke_index1 = 1;

    /**
     * Seven entries, but the constants cover only positions 0 to 5; the first four values equal
     * the first four of Divider.
     */
    public static final int[] TextStyle = {2130968620, 2130968621, 2130968622, 2130968623, 2130968624,
            2130968628, 2130968631};
    public static final int TextStyle_index0 = 0;
    public static final int TextStyle_index1 = 1;
    public static final int TextStyle_index2 = 2;
    public static final int TextStyle_index3 = 3;
    public static final int TextStyle_index4 = 4;
    public static final int TextStyle_index5 = 5;

    /**
     * Four entries; constants name positions 1 to 3, so TextStyleCompact_index1 reads 2130968622
     * and position 0 has no name.
     */
    public static final int[] TextStyleCompact = {2130968621, 2130968622, 2130968623, 2130968628};
    public static final int TextStyleCompact_index1 = 1;
    public static final int TextStyleCompact_index2 = 2;
    public static final int TextStyleCompact_index3 = 3;

    /**
     * Fourteen entries indexed 0 to 13; the first value lies in a different numeric range, while
     * the remaining thirteen are consecutive integers.
     */
    public static final int[] BottomBar = {16843037, 2130969651, 2130969652, 2130969653, 2130969654,
            2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662,
            2130969663};
    public static final int BottomBar_index0 = 0;
    public static final int BottomBar_index1 = 1;
    public static final int BottomBar_index2 = 2;
    public static final int BottomBar_index3 = 3;
    public static final int BottomBar_index4 = 4;
    public static final int BottomBar_index5 = 5;
    public static final int BottomBar_index6 = 6;
    public static final int BottomBar_index7 = 7;
    public static final int BottomBar_index8 = 8;
    public static final int BottomBar_index9 = 9;
    public static final int BottomBar_index10 = 10;
    public static final int BottomBar_index11 = 11;
    public static final int BottomBar_index12 = 12;
    public static final int BottomBar_index13 = 13;
}
