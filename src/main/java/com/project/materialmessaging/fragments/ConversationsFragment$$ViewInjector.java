/*
 * Binds the conversations fragment's view fields to views found by id through ButterKnife's
 * finder, and nulls them all again on reset.
 */
package com.project.materialmessaging.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.project.materialmessaging.R;

public class ConversationsFragment$$ViewInjector {
    /**
     * Each lookup is required, so a layout missing one of these ids fails here, and the string
     * names the field in that failure.
     */
    public static void inject(ButterKnife.Finder finder, final ConversationsFragment target, Object source) {
        target.mList = (RecyclerView) finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mSearchList = (RecyclerView) finder.findRequiredView(source, R.id.search_list, "field 'mSearchList'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        target.mSearchListContainer = (FrameLayout) finder.findRequiredView(source, R.id.search_list_container, "field 'mSearchListContainer'");
        target.mSearchListBackground = (ImageView) finder.findRequiredView(source, R.id.search_list_background, "field 'mSearchListBackground'");
        View view;
        // A single lookup feeds two fields, so mAddNewMessage and mAddNewMessageContainer always
        // hold the same view object.
        view = finder.findRequiredView(source, R.id.add_new_message, "field 'mAddNewMessage' and field 'mAddNewMessageContainer'");
        target.mAddNewMessage = (android.widget.FrameLayout) view;
        target.mAddNewMessageContainer = (android.widget.FrameLayout) view;
    }

    /**
     * Sets every field bound in inject back to null, so callers that run after the view is torn
     * down must null-check them.
     */
    public static void reset(ConversationsFragment target) {
        target.mList = null;
        target.mSearchList = null;
        target.mSwipeRefreshLayout = null;
        target.mSearchListContainer = null;
        target.mSearchListBackground = null;
        target.mAddNewMessage = null;
        target.mAddNewMessageContainer = null;
    }

}
