/*
 * Keeps the parts of one outgoing message in mutable fields, which the setters fill and reset()
 * clears, and builds the JavaMail session and message from them only when a send runs. send wraps
 * sendNow in a Runnable that catches any Exception and hands it, or null, to the callback. That
 * Runnable runs either on a new thread or directly on the caller's thread. The nested
 * Authenticator supplies a fixed user and password to the session, and its presence alone switches
 * SMTP authentication on. Host and port are fixed per instance, while everything else can change
 * between sends.
 */
package com.renvovio.abschusssmeldung;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain text mail over SMTP with SSL on the given port, logging in with the
 * Authenticator. The result goes to the Callback: null on success, else the exception.
 */
public class EmailService {

    /**
     * Called once per send, after the attempt, on the thread that made it: the caller's thread for
     * a synchronous send, the new thread otherwise.
     */
    public interface Callback {
        void done(Exception e);
    }

    /**
     * Gives the session the same user and password pair each time it asks. Setting an instance
     * through setAuth is also what turns on mail.smtp.auth in sendNow.
     */
    public static class Authenticator extends javax.mail.Authenticator {
        private final String user, password;

        public Authenticator(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(user, password);
        }
    }

    private final String host;
    private final int port;
    /**
     * Stays null until setFrom is called, and sendNow then sets no sender on the message.
     */
    private InternetAddress from;
    /**
     * Starts as an empty array after reset, so a send without setToList has no TO recipients.
     */
    private InternetAddress[] toList;
    private String subject, txtBody;
    private Authenticator auth;
    private boolean enableSelfSigned;

    public EmailService(String host, int port) {
        this.host = host;
        this.port = port;
        // Calling reset here gives every optional field its default before any setter runs.
        reset();
    }

    public void reset() {
        from = null;
        toList = new InternetAddress[0];
        subject = "";
        txtBody = "";
        auth = null;
        enableSelfSigned = false;
    }

    public void setFrom(String from) throws AddressException {
        this.from = new InternetAddress(from);
    }

    // comma-separated addresses
    public void setToList(String toList) throws AddressException {
        this.toList = InternetAddress.parse(toList);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTxtBody(String txtBody) {
        this.txtBody = txtBody;
    }

    public void setAuth(Authenticator auth) {
        this.auth = auth;
    }

    public void setEnableSelfSigned(boolean enableSelfSigned) {
        this.enableSelfSigned = enableSelfSigned;
    }

    /**
     * With async false, the callback has run by the time send returns. With async true, send
     * returns at once and the callback runs later on the new thread. A null callback simply drops
     * the result.
     */
    public void send(boolean async, Callback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                // Catching Exception rather than only MessagingException turns runtime failures
                // into a callback result too, instead of an uncaught error on the sending thread.
                try {
                    sendNow();
                } catch (Exception e) {
                    error = e;
                }
                if (callback != null) {
                    callback.done(error);
                }
            }
        };
        if (async) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    private void sendNow() throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.smtp.ssl.enable", "true");
        // Authentication is requested exactly when an Authenticator is set, and the same object,
        // or null, is passed to Session.getInstance below.
        props.put("mail.smtp.auth", String.valueOf(auth != null));
        if (enableSelfSigned) {
            // trust whatever certificate this host shows
            props.put("mail.smtp.ssl.trust", host);
        }
        // A fresh Session is built for each send, so property changes made through the setters
        // take effect on the next call.
        MimeMessage message = new MimeMessage(Session.getInstance(props, auth));
        if (from != null) {
            message.setFrom(from);
        }
        message.setRecipients(Message.RecipientType.TO, toList);
        // UTF-8 is given for both subject and body, so non-ASCII text such as umlauts is encoded
        // rather than left to the platform default.
        message.setSubject(subject, "UTF-8");
        message.setText(txtBody, "UTF-8");
        // Transport.send connects, sends and closes. Its MessagingException travels up to run()
        // and reaches the callback.
        Transport.send(message);
    }
}
