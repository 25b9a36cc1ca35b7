package com.project.materialmessaging.fragments;

class ThreadFragment$27$1$1$1 implements Runnable {
    final /* synthetic */ ThreadFragment$27$1$1 parent;

    ThreadFragment$27$1$1$1(ThreadFragment$27$1$1 threadFragment$27$1$1) {
        this.parent = threadFragment$27$1$1;
    }

    public void run() {
        // Last step of the thread-open sequence; reloads the adapter after the optional animation
        // delay.
        this.parent.listener.callback.fragment.reloadAdapter();
    }
}
