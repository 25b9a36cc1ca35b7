/*
 * Binds and unbinds the two text views of a search row: inject finds the contact name and message
 * views by id in the given source and stores them on the holder, and reset clears both references.
 */
package com.project.materialmessaging.fragments.adapters;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.project.materialmessaging.R;

public class SearchAdapter$SearchHolder$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final SearchAdapter.SearchHolder holder, Object source) {
        holder.mContactName = (TextView) finder.findRequiredView(source, R.id.contact_name, "field 'mContactName'");
        holder.mMessage = (TextView) finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    }

    public static void reset(SearchAdapter.SearchHolder holder) {
        holder.mContactName = null;
        holder.mMessage = null;
    }
}
