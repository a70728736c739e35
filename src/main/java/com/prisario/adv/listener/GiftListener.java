package com.prisario.adv.listener;

/**
 * Hears what the gift screen does.
 */
public interface GiftListener {
    void onShow();

    void onClose();

    void onError(String message);
}
