package com.project.materialmessaging.fragments;

/**
 * Sends the payload held by the owning listener once its delay has passed.
 */
class ThreadFragment$11$1 implements Runnable {
                final com.project.materialmessaging.fragments.ThreadFragment$11 owner;

                ThreadFragment$11$1(com.project.materialmessaging.fragments.ThreadFragment$11 owner) {
                    this.owner = owner;
                }

                public void run() {
                    owner.fragment.sendMessage(owner.messagePayload);
                }
            }
