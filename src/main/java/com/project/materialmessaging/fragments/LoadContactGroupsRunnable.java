/*
 * Starts loader id 5 on the fragment's LoaderManager with the contact groups adapter as its
 * callbacks; because initLoader returns any existing loader with the same id, 5 must stay distinct
 * from the favourites loader's 6.
 */
package com.project.materialmessaging.fragments;

class LoadContactGroupsRunnable implements Runnable {
                        final ThreadFragment fragment;

                        LoadContactGroupsRunnable(ThreadFragment fragment) {
                            this.fragment = fragment;
                        }

                        public void run() {
                            fragment.getLoaderManager().initLoader(5, null, fragment.mContactGroupsAdapter);
                        }
                    }
