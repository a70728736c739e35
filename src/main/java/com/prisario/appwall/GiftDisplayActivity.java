/*
 * Shows one featured gift with title, count and image, plus a row of smaller gift tiles, and
 * reports show, close and error events to an optional GiftListener looked up by key in a static
 * map. launch() packs the gift and list into the Intent; onCreate() unpacks them, binds the views
 * and routes every tap to onClick(). Any tap on a gift marks the matching entry in the current
 * GiftManager category as viewed, closes the screen and then hands the gift to GiftManager.
 * finish() and onDestroy() can both report the close, but releaseListener() clears the field so
 * onClose() fires only once.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.Colors;
import com.prisario.adv.Drawables;
import com.prisario.adv.Ids;
import com.prisario.adv.Layouts;
import com.prisario.adv.listener.GiftListener;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.appwall.model.GiftCategory;
import com.prisario.appwall.util.GiftTextFormatter;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import gift.GiftManager;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {
    private GiftEntity gift;
    private ArrayList giftList;
    private GiftListener listener;
    private String listenerKey;
    /**
     * Shared by every instance and keyed by the Intent's "KEY_LISTENER" string; entries stay until
     * releaseListener() removes them.
     */
    private final static Map listenerMap = new HashMap();

    /**
     * Removes the map entry as well as the field, so the static map does not hold the listener
     * after this screen is done with it.
     */
    private void releaseListener() {
        if (listenerKey != null) {
            listenerMap.remove(listenerKey);
        }
        listener = null;
    }

    public static void launch(Context context, GiftEntity gift, ArrayList giftList) {
        Intent intent = new Intent(context, GiftDisplayActivity.class);
        if (gift != null) {
            intent.putExtra("KEY_GIFT", gift);
            intent.putParcelableArrayListExtra("KEY_GIFT_LIST", giftList);
            // A non-Activity context has no task to start into, so the new-task flag is needed
            // there.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        ((GiftListener) null).onError("No Gift to display");
    }

    /**
     * Flags only the first entry in the current category's list that equals the given gift; it
     * does nothing if the gift or the category is null, or if no entry matches.
     */
    private static void markViewed(GiftEntity giftEntity) {
        GiftCategory category = GiftManager.getInstance().getCurrentCategory();
        if (giftEntity != null && category != null) {
            Iterator it = category.getGifts().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                GiftEntity tmp = (GiftEntity) it.next();
                if (tmp.equals(giftEntity)) {
                    tmp.setViewed(true);
                    break;
                }
            }
        }
    }

    @Override
    public void finish() {
        // After onClose() runs here, releaseListener() nulls the field, so the later onDestroy()
        // skips its own onClose().
        super.finish();
        if (listener != null) {
            listener.onClose();
            releaseListener();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.gift_cancel) {
            finish();
        } else if (v.getId() == Ids.gift_button || v.getId() == Ids.gift_icon
            || v.getId() == Ids.gift_title || v.getId() == Ids.gift_count || v.getId() == Ids.gift_content) {
            markViewed(this.gift);
            finish();
            // finish() runs first, so a listener sees onClose() before GiftManager handles the
            // click.
            GiftManager.getInstance().onGiftClick(this.gift);
        } else {
            // Any other view with this listener is a tile from the gift row, and its gift was
            // stored as the tag in onCreate().
            GiftEntity item = (GiftEntity) v.getTag();
            markViewed(item);
            finish();
            GiftManager.getInstance().onGiftClick(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            gift = (GiftEntity) intent.getParcelableExtra("KEY_GIFT");
            giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
            listenerKey = intent.getStringExtra("KEY_LISTENER");
            if (listenerKey != null) {
                listener = (GiftListener) listenerMap.get(listenerKey);
            }
        }

        // Without a gift nothing can be shown: the listener, if any, gets onError() and is
        // released, and the screen closes before any layout is inflated.
        if (gift == null) {
            if (listener != null) {
                listener.onError("No Gift to display");
                releaseListener();
            }
            finish();
            return;
        }

        setContentView(Layouts.activity_gift_display);
        ImageView icon = (ImageView) findViewById(Ids.gift_icon);
        TextView title = (TextView) findViewById(Ids.gift_title);
        TextView count = (TextView) findViewById(Ids.gift_count);
        title.setText(gift.getTitle());
        count.setText(GiftTextFormatter.format(this, gift.getCount()));
        GiftImageLoader.display(icon, gift.getImageUrl());
        icon.setOnClickListener(this);
        title.setOnClickListener(this);
        count.setOnClickListener(this);
        findViewById(Ids.gift_content).setOnClickListener(this);
        TextView btnUnlock = (TextView) findViewById(Ids.gift_button);
        ViewUtil.setBackground(btnUnlock, DrawableUtil.createRoundRect(getResources().getColor(Colors.gift_button_background), DensityUtil.dpToPx(this,
            100.0f)));
        btnUnlock.setOnClickListener(this);
        // The play icon is sized from the button text plus 4sp, so it matches the label's height;
        // with 42px text and a 3.0 scaled density it is about 42 + 12 = 54px square.
        int iconSize = (int) btnUnlock.getTextSize()
            + DensityUtil.spToPx(this, 4.0f);
        Drawable drawablePlay = getResources().getDrawable(Drawables.ic_gift_play);
        drawablePlay.setBounds(0, 0, iconSize, iconSize);
        btnUnlock.setCompoundDrawables(drawablePlay, null, null, null);
        TextView btnCancel = (TextView) findViewById(Ids.gift_cancel);
        // 8 = Paint.UNDERLINE_TEXT_FLAG
        btnCancel.getPaint().setFlags(8);
        btnCancel.setOnClickListener(this);
        ViewGroup giftLayout = (ViewGroup) findViewById(Ids.gift_list);
        int size = giftList.size();
        int count2 = giftLayout.getChildCount();
        // Each existing child of the row is one slot; slots past the list end become INVISIBLE,
        // not GONE, so they keep their space. With 3 gifts and 4 slots, slot 3 is hidden.
        for (int i = 0; i < count2; i++) {
            if (i >= size) {
                giftLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            } else {
                GiftEntity gift = (GiftEntity) giftList.get(i);
                View layout = giftLayout.getChildAt(i);
                icon = (ImageView) layout.findViewById(Ids.gift_item_icon);
                ((TextView) layout.findViewById(Ids.gift_item_title))
                    .setText(gift.getTitle());
                GiftImageLoader.display(icon, gift.getImageUrl());
                // onClick() reads this tag to know which gift a tile stands for.
                layout.setTag(gift);
                layout.setOnClickListener(this);
            }
        }
        // onShow() fires only once the whole layout has been bound.
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onClose();
            releaseListener();
        }
        super.onDestroy();
    }
}
