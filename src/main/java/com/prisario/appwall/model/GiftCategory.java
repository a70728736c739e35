package com.prisario.appwall.model;

import java.util.ArrayList;
import java.util.List;

import com.prisario.appwall.GiftEntity;

/**
 * The gifts of one load of the gift wall.
 */
public class GiftCategory {
    private final List<GiftEntity> gifts = new ArrayList<>();

    /**
     * This is the live list, so changes made by callers show up here.
     */
    public List<GiftEntity> getGifts() {
        return gifts;
    }
}
