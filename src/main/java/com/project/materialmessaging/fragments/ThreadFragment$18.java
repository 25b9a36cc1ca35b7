package com.project.materialmessaging.fragments;

/**
 * Starts loader 5 for contact groups.
 */
class ThreadFragment$18 implements Runnable {
                        final com.project.materialmessaging.fragments.ThreadFragment fragment;

                        ThreadFragment$18(com.project.materialmessaging.fragments.ThreadFragment fragment) {
                            this.fragment = fragment;
                        }

                        public void run() {
                            fragment.getLoaderManager().initLoader(5, null, fragment.mContactGroupsAdapter);
                        }
                    }
