package com.project.materialmessaging.fragments;

class ThreadFragment$30$1 implements Runnable {
    final /* synthetic */ ThreadFragment$30 callback;

    ThreadFragment$30$1(ThreadFragment$30 threadFragment$30) {
        this.callback = threadFragment$30;
    }

    public void run() {
        // -1 clears the pending prescroll so a later cursor change does not scroll to the same
        // message again.
        this.callback.fragment.mThread.prescrollToMessage = -1;
    }
}
