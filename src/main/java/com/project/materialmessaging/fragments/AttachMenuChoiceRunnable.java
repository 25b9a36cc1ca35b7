/*
 * Carries out one choice from the attachment popup. It closes the popup, then maps the clicked row
 * position to an intent that captures new media, picks existing content or picks a contact. It
 * starts that intent for a result through the thread fragment, so the fragment's own result
 * handling receives the matching request code. Capture choices first check that some app can
 * handle the intent, and post a LocalNotification event on EventBus when none can. Positions 0 to
 * 8 each have a case; any other position only closes the popup.
 */
package com.project.materialmessaging.fragments;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.project.materialmessaging.R;
import com.project.materialmessaging.classes.LocalNotification;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

/**
 * Keeps the click listener only to reach the thread fragment through its menu callback; position
 * is the row index from the menu adapter.
 */
class AttachMenuChoiceRunnable implements Runnable {
                final AttachMenuClickListener menuClickListener;
                final int position;

                AttachMenuChoiceRunnable(AttachMenuClickListener menuClickListener, int position) {
                    this.menuClickListener = menuClickListener;
                    this.position = position;
                }

                public void run() {
                    // The popup is closed before the switch, so it is gone whether or not an
                    // activity ends up being launched.
                    menuClickListener.attachMenuCallback.fragment.mActivity.closePopupWindow();

                    switch (position) {
                        // Position 0 is photo capture: the camera app is told to write the image
                        // to a new temporary file URI passed as EXTRA_OUTPUT.
                        case 0: {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // resolveActivity returns null when no installed app handles the
                            // intent; checking it first avoids starting an activity that cannot be
                            // found.
                            if (intent.resolveActivity(menuClickListener.attachMenuCallback.fragment.mActivity.getPackageManager()) != null) {
                                // The temporary URI is generated only after the check succeeds, so
                                // no URI is made when there is no camera app.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, ResourceUtils.generateNewTempFileUri(menuClickListener.attachMenuCallback.fragment.mActivity));

                                menuClickListener.attachMenuCallback.fragment.startActivityForResult(intent, ThreadFragment.CAMERA_SHOT);
                            } else {
                                EventBus.getDefault().post(new LocalNotification(menuClickListener.attachMenuCallback.fragment.mActivity.getString(R.string.no_camera)));
                            }
                            break;
                        }
                        // Position 1 opens the system content picker for any image type;
                        // CATEGORY_OPENABLE limits the results to items that can be opened as a
                        // stream.
                        case 1: {
                            Intent mediaIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            mediaIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            mediaIntent.setType("image/*");

                            menuClickListener.attachMenuCallback.fragment.startActivityForResult(mediaIntent, ThreadFragment.IMAGE);
                            break;
                        }
                        // Position 2 shows a dialog for an image URL tied to the current thread id
                        // instead of starting an activity, so no request code is involved.
                        case 2: {
                            ImageUrlFragment.newInstance(menuClickListener.attachMenuCallback.fragment.mThread.id).show(menuClickListener.attachMenuCallback.fragment.mActivity);
                            break;
                        }
                        // Position 3 is the same picker as position 1 narrowed to image/gif, with
                        // its own GIF request code so the result can be told apart.
                        case 3: {
                            Intent gifIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            gifIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            gifIntent.setType("image/gif");

                            menuClickListener.attachMenuCallback.fragment.startActivityForResult(gifIntent, ThreadFragment.GIF);
                            break;
                        }
                        case 4: {
                            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // The recording size is capped at the carrier configuration's
                            // maxMessageSize so the clip can fit in one message; video quality 0
                            // asks the camera app for low quality, which also keeps the file
                            // small.
                            videoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize"));
                            videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                            // As with photos, a missing capture app posts the no_camera text
                            // instead of launching anything.
                            if (videoIntent.resolveActivity(menuClickListener.attachMenuCallback.fragment.mActivity.getPackageManager()) != null) {
                                videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, ResourceUtils.generateNewTempFileUri(menuClickListener.attachMenuCallback.fragment.mActivity));

                                menuClickListener.attachMenuCallback.fragment.startActivityForResult(videoIntent, ThreadFragment.RECORD_VIDEO);
                            } else {
                                EventBus.getDefault().post(new LocalNotification(menuClickListener.attachMenuCallback.fragment.mActivity.getString(R.string.no_camera)));
                            }
                            break;
                        }
                        // Position 5 picks an existing video of any type; unlike recording, no
                        // size limit is put on the intent here.
                        case 5: {
                            Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            videoIntent.setType("video/*");

                            menuClickListener.attachMenuCallback.fragment.startActivityForResult(videoIntent, ThreadFragment.VIDEO);
                            break;
                        }
                        case 6: {
                            Intent audioRecordIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                            // The sound recorder gets EXTRA_MAX_BYTES from the same carrier
                            // maxMessageSize value; no output URI is passed for audio.
                            audioRecordIntent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, ConfigValuesManager.sInstance.getCarrierConfigValues().getInt("maxMessageSize"));

                            if (audioRecordIntent.resolveActivity(menuClickListener.attachMenuCallback.fragment.mActivity.getPackageManager()) != null) {
                                menuClickListener.attachMenuCallback.fragment.startActivityForResult(audioRecordIntent, ThreadFragment.RECORD_AUDIO);
                            } else {
                                // A missing recorder app posts the separate no_audio_record text
                                // rather than no_camera.
                                EventBus.getDefault().post(new LocalNotification(menuClickListener.attachMenuCallback.fragment.mActivity.getString(R.string.no_audio_record)));
                            }
                            break;
                        }
                        // Position 7 picks an existing audio file through the openable content
                        // picker.
                        case 7: {
                            Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            audioIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            audioIntent.setType("audio/*");

                            menuClickListener.attachMenuCallback.fragment.startActivityForResult(audioIntent, ThreadFragment.AUDIO);
                            break;
                        }
                        case 8: {
                            // Position 8 uses ACTION_PICK on the contacts provider's CONTENT_URI,
                            // so the result is the URI of the chosen contact, handled under the
                            // CONTACT request code.
                            final Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            menuClickListener.attachMenuCallback.fragment.startActivityForResult(contactIntent, ThreadFragment.CONTACT);
                            break;
                        }
                    }
                }
            }
