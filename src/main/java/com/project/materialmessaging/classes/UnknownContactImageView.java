/*
 * Locked image view that shows the unknown-contact selector drawable from creation; like its
 * parent, it ignores layout requests.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.util.AttributeSet;

import com.project.materialmessaging.R;

public class UnknownContactImageView extends LockedImageView {

    public UnknownContactImageView(Context context, AttributeSet attr) {
        super(context, attr);
        setImageDrawable(context.getDrawable(R.drawable.unknown_contact_selector));
    }
}
