package com.prisario.music.activity.helper;

import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import app.library.ui.RecyclerEmptyModel;

/**
 * The empty state of a list, as RecyclerEmptyModel shows it from the list's ViewStub.
 */
public class EmptyViewHelper extends RecyclerEmptyModel {

    /**
     * Adds nothing to RecyclerEmptyModel; the list and its stub are passed on as given.
     */
    public EmptyViewHelper(RecyclerView recyclerView, ViewStub viewStub) {
        super(recyclerView, viewStub);
    }
}
