/*
 * Holds a favorites row's name and photo views, kept in the row's tag.
 */
package com.project.materialmessaging.fragments.adapters;

import android.widget.ImageView;

import com.project.materialmessaging.classes.RobotoTextView;

class FavoritesViewHolder {
   public RobotoTextView mName;
   public ImageView mPhoto;
}
