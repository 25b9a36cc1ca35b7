/*
 * Shows a dialog that pages through image Uris with matching MIME types and lets the user save,
 * share or forward the page on screen. newInstance puts both lists into the fragment arguments,
 * and onCreate reads them back into mImages and mMimes. onCreateDialog inflates the layout, routes
 * the three buttons to onClick and gives the ViewPager an adapter that reads the same lists. The
 * lists are matched by index, so one page position picks both the Uri and its MIME type. onAttach
 * must run before onCreateDialog, because the builder and inflater both use the hosting Messager.
 */
package com.project.materialmessaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.project.materialmessaging.Messager;
import com.project.materialmessaging.R;
import com.project.materialmessaging.managers.DefaultMessagingAppStatusManager;
import com.project.materialmessaging.managers.ExecutorManager;
import com.project.materialmessaging.managers.SquareManager;
import com.project.materialmessaging.utils.MmsSaveUtils;

import java.util.ArrayList;

/**
 * A gallery of images.
 */
public class ImageGallery extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle keys: newInstance writes both lists under these keys and onCreate reads them back.
     */
    public static final String IMAGES = "IMAGES";
    public static final String MIMES = "MIMES";
    Messager mActivity;
    /**
     * Image Uris, index-aligned with mMimes; getCount, page loading and every button read this
     * list by pager position.
     */
    ArrayList mImages;
    ArrayList mMimes;
    ViewPager mViewPager;

    private void forward(final Uri uri) {
        DefaultMessagingAppStatusManager.sInstance.isDefaultMessagingApp(new DefaultMessagingAppStatusManager.DefaultMessagingAppResult() {
            @Override
            public void isDefaultMessagingApp() {
                mActivity.clearTitleText(false);
                mActivity.sendFromUri(uri, "", "image/*");
            }
        }, true);
    }

    /**
     * Return a new dialog fragment.
     */
    public static ImageGallery newInstance(ArrayList images, ArrayList mimes) {
        ImageGallery gallery = new ImageGallery();
        Bundle args = new Bundle();
        // Images go in as a Parcelable list and MIME strings as a Serializable, and onCreate reads
        // each back with the matching getter.
        args.putParcelableArrayList(IMAGES, images);
        args.putSerializable(MIMES, mimes);
        gallery.setArguments(args);
        return gallery;
    }

    /**
     * Builds an ACTION_SEND intent carrying the Uri as EXTRA_STREAM, typed with the page's MIME,
     * and shows it through a chooser.
     */
    private void share(String mime, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mime);
        mActivity.startActivity(Intent.createChooser(intent, mActivity.getText(R.string.send_video)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host must be a Messager, or attaching throws ClassCastException.
        mActivity = (Messager) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The toast appears at once, before the save below has run or finished.
                Toast.makeText(mActivity, R.string.copied_multimedia_to_gallery, Toast.LENGTH_SHORT).show();
                // The page shown at the tap is the one saved.
                final int page = mViewPager.getCurrentItem();
                // The page is read outside run() so that a swipe made before the background task
                // starts cannot change which image is saved.
                ExecutorManager.mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MmsSaveUtils.insertImage(mActivity, mActivity.getString(R.string.app_name), mActivity.getString(R.string.saved_in_this_app), (String) mMimes.get(page), (Uri) mImages.get(page));
                    }
                });
                break;
            case R.id.share:
                // The same current position indexes both lists, so the MIME type matches the Uri
                // being shared.
                share((String) mMimes.get(mViewPager.getCurrentItem()), (Uri) mImages.get(mViewPager.getCurrentItem()));
                // Share and forward close the gallery after handing off, but save leaves it open.
                dismiss();
                break;
            case R.id.forward:
                forward((Uri) mImages.get(mViewPager.getCurrentItem()));
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set when the fragment is built through newInstance, so that is a
        // precondition here.
        mImages = getArguments().getParcelableArrayList(IMAGES);
        mMimes = (ArrayList) getArguments().getSerializable(MIMES);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.picture_title);
        View view = mActivity.getLayoutInflater().inflate(R.layout.image_gallery, null);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.forward).setOnClickListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.pagerView);
        mViewPager.setAdapter(new CustomPagerAdapter(mActivity));
        builder.setView(view);
        // A null listener still closes the dialog when Close is pressed, with no other action.
        builder.setPositiveButton(R.string.close, null);
        Dialog dialog = builder.create();
        // Sets the window animation on the created dialog before it is returned and shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AppCompatDialogAnimation;
        return dialog;
    }

    /**
     * If the fragment manager throws IllegalStateException, for example after the activity has
     * saved its state, the dialog is not shown and the trace is printed.
     */
    public void show(Messager activity) {
        try {
            show(activity.getSupportFragmentManager(), ImageGallery.class.getSimpleName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class that reads the outer mImages directly, so page count and content follow that
     * list.
     */
    class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            super();
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of image_gallery_adapter to be a LinearLayout, since
            // instantiateItem returns that root as the page key.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.image_gallery_adapter, container, false);
            ImageView image = (ImageView) itemView.findViewById(R.id.image);
            SquareManager.sInstance.loadUriIntoImage((Uri) mImages.get(position), image, true);
            // PagerAdapter expects instantiateItem to add its view to the container itself; the
            // returned object is that same view.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because the page key returned by instantiateItem is the page
            // view itself.
            return view == ((LinearLayout) object);
        }
    }
}
