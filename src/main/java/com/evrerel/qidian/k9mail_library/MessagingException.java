package com.evrerel.qidian.k9mail_library;

/**
 * A failure of the mail store: thrown while reading or changing stored mail (MailMessages, the mail screens).
 */
public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }
}
