/*
 * Binds Messager's view fields to views in its layout and clears them again. inject looks up each
 * view by id through the supplied finder and casts it to the field's type. reset sets the same
 * twelve fields back to null. ButterKnife.inject in onCreate runs after setContentView, so the
 * layout is already inflated when these lookups happen.
 */
package com.project.materialmessaging;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;

import com.android.ex.chips.RecipientEditTextView;
import com.project.materialmessaging.classes.NonSwipeableViewPager;
import com.project.materialmessaging.classes.SetDefaultTextView;

public class Messager$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final Messager target, Object source) {
        target.mToolbarSwitcher = (ViewAnimator) finder.findRequiredView(source, R.id.toolbarSwitcher, "field 'mToolbarSwitcher'");
        target.mSetAsDefaultText = (SetDefaultTextView) finder.findRequiredView(source, R.id.info, "field 'mSetAsDefaultText'");
        target.mToolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbarContainer = (LinearLayout) finder.findRequiredView(source, R.id.toolbar_container, "field 'mToolbarContainer'");
        target.mDrawerLayout = (DrawerLayout) finder.findRequiredView(source, R.id.drawerLayout, "field 'mDrawerLayout'");
        target.mMainViewPager = (NonSwipeableViewPager) finder.findRequiredView(source, R.id.viewpager, "field 'mMainViewPager'");
        target.mChips = (RecipientEditTextView) finder.findRequiredView(source, R.id.chips, "field 'mChips'");
        target.mLocalNotification = (TextView) finder.findRequiredView(source, R.id.local_notification, "field 'mLocalNotification'");
        target.mSelectGroups = (ImageButton) finder.findRequiredView(source, R.id.select_files, "field 'mSelectGroups'");
        target.mSelectFavorites = (ImageButton) finder.findRequiredView(source, R.id.select_favorites, "field 'mSelectFavorites'");
        target.mProgress = (ProgressBar) finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mChipsProgress = (ProgressBar) finder.findRequiredView(source, R.id.chips_progress, "field 'mChipsProgress'");
    }

    /**
     * Undoes inject one field at a time, so the target stops holding its views. It covers exactly
     * the fields that inject assigns.
     */
    public static void reset(Messager target) {
        target.mToolbarSwitcher = null;
        target.mSetAsDefaultText = null;
        target.mToolbar = null;
        target.mToolbarContainer = null;
        target.mDrawerLayout = null;
        target.mMainViewPager = null;
        target.mChips = null;
        target.mLocalNotification = null;
        target.mSelectGroups = null;
        target.mSelectFavorites = null;
        target.mProgress = null;
        target.mChipsProgress = null;
    }
}
