/*
 * Fills a RecyclerView with one row per contact of the thread held by a ThreadFragment, and each
 * row shows a name and a photo area. The photo area chooses between a first letter, the thread's
 * shared fallback drawable and an avatar loaded through SquareManager. Each holder keeps one click
 * listener whose contact is replaced on every bind. Binding and the item count both read the
 * fragment's mThread.contacts, so that list decides both the rows and their order.
 */
package com.project.materialmessaging.fragments.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.makeramen.RoundedImageView;
import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.Contact;
import com.project.materialmessaging.classes.RobotoTextView;
import com.project.materialmessaging.fragments.ThreadFragment;
import com.project.materialmessaging.fragments.callbacks.ContactPhotoClickListener;
import com.project.materialmessaging.managers.SquareManager;
import com.squareup.picasso.Callback;

public class GroupContactsAdapter extends RecyclerView.Adapter<GroupContactsAdapter.GroupContactsHolder> {

    private ThreadFragment mFragment;
    /**
     * Taken from the fragment when the adapter is built, so the fragment must already be attached
     * to a Messager activity at that point.
     */
    Messager mActivity;
    /**
     * Child indexes inside the ViewSwitcher: child 0 holds the letter and child 1 holds the image.
     */
    private static final int UNKNOWN_CONTACT_LETTER = 0;
    private static final int UNKNOWN_CONTACT_IMAGE = 1;

    public GroupContactsAdapter(ThreadFragment fragment) {
        mFragment = fragment;
        mActivity = (Messager) mFragment.getActivity();
    }

    @Override
    public void onBindViewHolder(GroupContactsHolder holder, int position) {
        Contact c = mFragment.mThread.contacts.get(position);
        // The listener's contact is set before the views are filled, so a recycled holder opens
        // the contact now shown on it.
        holder.updateContact(c);
        processThreadImage(holder, c, mFragment.mThread.unknownDrawable,
                mFragment.mThread.unknownTextColor);
        holder.name.setText(c.getName());
    }

    /**
     * Picks what the photo area shows for one contact; the drawable and text colour are the
     * thread's fallback values, which all rows share.
     */
    private void processThreadImage(final GroupContactsHolder holder, Contact contact, final Drawable
            drawable, int textColor) {
        final ViewSwitcher unknownContactSwitcher = holder.unknownContactSwitcher;
        final TextView unknownContactLetter = holder.unknownContactLetter;
        final RoundedImageView knownContactImage = holder.knownContactImage;

        // we want to display the drawable created earlier.
        if (PhoneNumberUtils.isWellFormedSmsAddress(contact.getName())) {
            unknownContactSwitcher.setVisibility(View.VISIBLE);
            unknownContactSwitcher.setDisplayedChild(UNKNOWN_CONTACT_IMAGE);
            knownContactImage.setImageDrawable(drawable);
        } else {
            // The switcher is made visible on every bind, because a successful avatar load on this
            // holder's earlier row set it to GONE.
            unknownContactSwitcher.setVisibility(View.VISIBLE);
            if (contactNameAvailable(contact.getName())) {
                unknownContactSwitcher.setDisplayedChild(UNKNOWN_CONTACT_LETTER);
                // The letter is the first character of the name, for example "Maria" shows "M",
                // drawn in the thread's text colour.
                unknownContactLetter.setText(Character.toString(contact.getName()
                        .charAt(0)));
                unknownContactLetter.setTextColor(textColor);
            } else {
                // no name available so let's show a generic contact icon
                unknownContactSwitcher.setDisplayedChild(UNKNOWN_CONTACT_IMAGE);
            }
            // Starts the avatar load whatever the letter-or-icon choice above was: success hides
            // the switcher so the loaded avatar shows, and error puts the fallback drawable into
            // the image while the switcher stays visible.
            SquareManager.sInstance.setRoundedImage(contact.getAvatar(),
                    holder.knownContactImage, new Callback() {

                        @Override
                        public void onError() {
                            knownContactImage.setImageDrawable(drawable);
                        }

                        @Override
                        public void onSuccess() {
                            unknownContactSwitcher.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Returns false for null, for an empty string and for the literal text "null"; only a true
     * result lets processThreadImage call charAt(0).
     */
    public boolean contactNameAvailable(String name) {
        return name != null && !name.isEmpty()
                && !name.equals("null");
    }

    @Override
    public GroupContactsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.group_contacts_list_item, null);
        return new GroupContactsHolder(view);
    }

    @Override
    public int getItemCount() {
        return mFragment.mThread.contacts.size();
    }

    public class GroupContactsHolder extends RecyclerView.ViewHolder {
        private ContactPhotoClickListener mContactClickListener;

        /**
         * One ContactPhotoClickListener is built per holder and reused; updateContact only swaps
         * its contact.
         */
        public GroupContactsHolder(View itemView) {
            super(itemView);

            mContactClickListener = new ContactPhotoClickListener(mActivity);
            // Fills the annotated fields below, so it must run before any binding reads them.
            ButterKnife.inject(this, itemView);

            itemView.setBackgroundResource(R.drawable.item_borderless);
            itemView.setOnClickListener(mContactClickListener);
        }

        public void updateContact(Contact contact) {
            mContactClickListener.setContact(contact);
        }

        @InjectView(R.id.contact_photo_container)
        FrameLayout contactPhotoContainer;
        @InjectView(R.id.known_contact_image)
        public RoundedImageView knownContactImage;
        @InjectView(R.id.unknown_contact_switcher)
        public ViewSwitcher unknownContactSwitcher;
        @InjectView(R.id.unknown_contact_letter)
        public TextView unknownContactLetter;
        @InjectView(R.id.name)
        public RobotoTextView name;
    }
}
