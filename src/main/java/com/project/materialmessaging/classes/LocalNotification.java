/*
 * Carries one message string, set when the object is constructed.
 */
package com.project.materialmessaging.classes;

public class LocalNotification {
    public String message;

    public LocalNotification(String message) {
        this.message = message;
    }
}
