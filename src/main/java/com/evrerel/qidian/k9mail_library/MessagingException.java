package com.evrerel.qidian.k9mail_library;

/**
 * A failure of the mail store: thrown while reading or changing stored mail (MailMessages, the mail screens)
 * and while talking to the mail servers.
 */
public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
