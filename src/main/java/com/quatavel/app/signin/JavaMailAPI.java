/*
 * Sends one HTML email over authenticated SMTP on a background thread. The constructor stores the
 * recipient, subject and body. execute() then runs doInBackground, which builds the mail session
 * and sends the message. If the subject is "Signup Successful", compared ignoring case, the stored
 * body is first replaced with the welcome template. The static builders getNewUserEmail and
 * getVisitEmail return HTML bodies for callers to pass in, escaping every value they insert
 * through htmlText. Send failures are only printed, and nothing is reported back to the caller.
 */
package com.quatavel.app.signin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * All three generic types are Void, so the task takes no inputs, reports no progress and returns
 * no result. An AsyncTask instance can run only once, so each email needs a new JavaMailAPI.
 */
public class JavaMailAPI  extends AsyncTask<Void, Void, Void> {

    //Variables
    private Context mContext;
    /**
     * Assigned only inside doInBackground, each time the task runs.
     */
    private Session mSession;
    private String mEmail;
    private String mSubject;
    private String mMessage;

    //Constructor
    public JavaMailAPI(Context mContext, String mEmail, String mSubject, String mMessage){
        this.mContext = mContext;
        this.mEmail = mEmail;
        this.mSubject = mSubject;
        this.mMessage = mMessage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        //Creating properties | This will be used to define the SMTP properties
        Properties properties = new Properties();

        // Port 587 with STARTTLS means the connection opens in plain text and is then upgraded.
        // Because ssl.enable is false, no TLS is expected from the first byte, and ssl.protocols
        // limits the upgrade to TLSv1.2.
        properties.put("mail.smtp.host", "smtp.office365.com");
        properties.put("mail.smtp.socketFactory.port", "587");
        properties.put("mail.smtp.port", "587");
        properties.put("mail.smtp.starttls.enable","true");
        // The plain socket factory matches the unencrypted start that STARTTLS needs.
        properties.put("mail.smtp.socketFactory.class", "javax.net.SocketFactory");
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.ssl.protocols", "TLSv1.2");
        // Debug output would include the SMTP login exchange
        properties.put("mail.debug", "false");
        properties.put("mail.smtp.ssl.enable","false");

        //Creating a new session
        mSession = Session.getDefaultInstance(properties, new Authenticator() {
            //Authenticating the password
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {

                // Session.getDefaultInstance shares one session across the process, so the
                // properties and this authenticator from the first send are reused by later ones.
                // The login uses the same account that is set as the From address.
                return new PasswordAuthentication("no-reply@mailer.example", "<SMTP_PASSWORD>");
            }
        });

        //Creating MimeMessage object
        MimeMessage mm = new MimeMessage(mSession);

        // Address parsing, content setup and sending all throw MessagingException subclasses, so
        // they share one catch. A malformed recipient, for example, fails with an AddressException
        // before anything is sent.
        try {
            //Setting From Address to MimeMessage
            mm.setFrom(new InternetAddress("no-reply@mailer.example"));

            //Adding receiver
            mm.addRecipient(Message.RecipientType.TO, new InternetAddress(mEmail));

            //Adding subject
            mm.setSubject(mSubject);

            // This replaces whatever body the caller passed. SignInAct's plain-text "Welcome You
            // have signed up successfully." is never sent as is.
            if (mSubject.equalsIgnoreCase("Signup Successful")){
                mMessage = getWelComeEmail();
            }
            // Marking the body as HTML in UTF-8 makes the template tags render and keeps non-ASCII
            // text intact.
            mm.setContent(mMessage, "text/html; charset=utf-8");

            //Sending email
            Transport.send(mm);

        } catch (MessagingException e) {
            // The error is only printed. doInBackground still returns null, so neither
            // onPostExecute nor the caller can tell a failed send from a successful one.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds a logo, the escaped password and a sign-off. A password such as "a<b" therefore
     * appears as "a&lt;b" instead of breaking the markup.
     */
    public static String getNewUserEmail(String password){
        String message = "<img src=\"https://files.clinova.example/logo/feature-graphic.png\" alt=\"logo\" width=\"150\" height=\"73\"><br>";
        message = message + htmlText(password) + "<br>";
        message = message + "<h5>Thank You,<br>Clinova Health Services</h5>";

        return message;
    }

    /**
     * The template inserts no caller data, so nothing needs escaping.
     */
    private String getWelComeEmail(){
        String message = "<img src=\"https://files.clinova.example/logo/feature-graphic.png\" alt=\"logo\" width=\"150\" height=\"73\">";
        message = message + "<h5>Hello from Clinova,<br>Congratulations! You've successfully signed up for Clinova!</h5><br>";
        message = message + "<h5>Thank You,<br>Clinova Health Services</h5>";
        return message;
    }

    /**
     * All five values pass through htmlText, so a null date shows as the text "null". The
     * instructions and links after them are fixed text.
     */
    public static String getVisitEmail(String providerName, String visitId, String date, String startTime, String endTime ){
        String message = "<img src=\"https://files.clinova.example/logo/feature-graphic.png\" alt=\"logo\" width=\"150\" height=\"73\">";
        message = message + "<h5>Visit Detail Section<br><br>Your visit with " + htmlText(providerName) + " is now booked and your visit id is " + htmlText(visitId) + "<br>Visit Date: " + htmlText(date) + "<br>Start: " + htmlText(startTime) +
                "<br>End: " + htmlText(endTime)  ;
        message = message + "<br><br><br>Next Step<br><br>Please visit the <a href=https://www.clinova.example/nextstep>https://www.clinova.example/nextstep</a><br><br>How to Cancel Your Visit<br><br>" +
                "Go to your app, and locate your visit under \"My Visits\"<br>" +
                "Tap on the visit<br>" +
                "Cancel your visit<br>" +
                "<br>How to reschedule your visit:<br>" +
                "<br>" +
                "Go to your app, and locate your visit under \"My Visits\"<br>" +
                "Tap on the visit<br>" +
                "Reschedule your visit<br>" +
                "<br>Additional Information<br>" +
                "<br>" +
                "We have added your appointment to your Google calendar<br>" +
                "For more information, please visit <a href=http://www.clinova.example/faq>http://www.clinova.example/faq</a></h5>";

        message = message + "<br><h5>Thank You,<br>Clinova Health Services</h5>";

        return message;
    }

    /**
     * String.valueOf turns null into "null" before escaping, so htmlEncode never receives null.
     * For example, "<b>" becomes "&lt;b&gt;".
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
