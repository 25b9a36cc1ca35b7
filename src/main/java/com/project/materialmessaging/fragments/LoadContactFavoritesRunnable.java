/*
 * Starts loader id 6 on the fragment's LoaderManager with the favourites adapter as its callbacks;
 * initLoader reuses a loader already running under that id.
 */
package com.project.materialmessaging.fragments;

class LoadContactFavoritesRunnable implements Runnable {
            final ThreadFragment fragment;

            LoadContactFavoritesRunnable(ThreadFragment fragment) {
                this.fragment = fragment;
            }

            public void run() {
                fragment.getLoaderManager().initLoader(6, null, fragment.mContactFavoritesAdapter);
            }
        }
