/*
 * Copies the gift screen's view ids from the app's R.id into constants. The private constructor
 * means the class is never instantiated.
 */
package com.prisario.adv;

import com.eliferun.music.R;

/** The view ids of the gift screen. */
public final class Ids {
    public static final int gift_button = R.id.gift_button;
    public static final int gift_cancel = R.id.gift_cancel;
    public static final int gift_content = R.id.gift_content;
    public static final int gift_count = R.id.gift_count;
    public static final int gift_icon = R.id.gift_icon;
    public static final int gift_item_icon = R.id.gift_item_icon;
    public static final int gift_item_title = R.id.gift_item_title;
    public static final int gift_list = R.id.gift_list;
    public static final int gift_title = R.id.gift_title;

    private Ids() {
    }
}
