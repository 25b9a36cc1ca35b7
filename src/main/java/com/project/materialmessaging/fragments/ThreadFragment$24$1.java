package com.project.materialmessaging.fragments;

/**
 * Resets the scroll-hide helper according to whether the thread is currently showing.
 */
class ThreadFragment$24$1 implements Runnable {
            final com.project.materialmessaging.fragments.ThreadFragment$24 owner;

            ThreadFragment$24$1(com.project.materialmessaging.fragments.ThreadFragment$24 owner) {
                this.owner = owner;
            }

            public void run() {
                owner.fragment.mHideHelperScrollListener.setDefault(owner.fragment.mActivity.isThreadShowing());
            }
        }
