/*
 * Sends plain-text mail, with optional file attachments, through the SMTP host and port it holds,
 * and logs in only when a user name is set. It also keeps a map from user names to addresses.
 * readXML and writeXML persist the server settings as attributes and each user as a User child,
 * with the password passed through CodeUtils on the way out and back. clone copies the user map so
 * that a copy can be edited on its own.
 */
package com.fr.base;

import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through the SMTP server of the configuration, logging in when a user is given. It
 * also knows the mail addresses of users by name.
 */
public class EmailManager implements XMLable, Serializable {

    private String mailHost;
    /**
     * 25 is the default here and also when the port attribute is missing.
     */
    private int port = 25;
    private String user;
    private String password;
    private String fromEmailAddress;
    /**
     * Name to address, in insertion order. getAllUsersMap returns this map itself, so edits
     * through it change the manager.
     */
    private Map<String, String> allUsersMap = new LinkedHashMap<String, String>();

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
     * User name to mail address.
     */
    public Map getAllUsersMap() {
        return allUsersMap;
    }

    /**
     * Sends a text mail. Address lists are separated by ","; blank ones are left out.
     *
     * @param attachments files attached, null for none
     * @param globalInfo  what the mail is sent for; not needed to send it
     */
    public void send(String to, String cc, String bcc, String from, String subject, String text,
                     File[] attachments, Object globalInfo) throws MessagingException {
        // Values go in as strings because Properties.getProperty ignores values that are not
        // strings. Properties also rejects null values, so mailHost must be set before sending.
        Properties props = new Properties();
        props.put("mail.smtp.host", mailHost);
        props.put("mail.smtp.port", String.valueOf(port));
        // Auth is "true" only for a non-empty user, which matches the Authenticator below, created
        // only in that case.
        props.put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(user)));
        Session session = Session.getInstance(props, StringUtils.isEmpty(user) ? null : new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        addRecipients(message, Message.RecipientType.TO, to);
        addRecipients(message, Message.RecipientType.CC, cc);
        addRecipients(message, Message.RecipientType.BCC, bcc);
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        // With no attachments the body is a single UTF-8 text. Otherwise a multipart holds the
        // text first, then one part per file in array order.
        if (attachments == null || attachments.length == 0) {
            message.setText(text == null ? StringUtils.EMPTY : text, "UTF-8");
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text == null ? StringUtils.EMPTY : text, "UTF-8");
            multipart.addBodyPart(body);
            for (File file : attachments) {
                MimeBodyPart part = new MimeBodyPart();
                try {
                    part.attachFile(file);
                } catch (IOException e) {
                    throw new MessagingException(e.getMessage(), e);
                }
                multipart.addBodyPart(part);
            }
            message.setContent(multipart);
        }
        Transport.send(message);
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, String addresses) throws MessagingException {
        // Null or blank lists add no recipients. InternetAddress.parse splits the rest on commas
        // and throws AddressException on bad syntax.
        if (StringUtils.isNotBlank(addresses)) {
            message.addRecipients(type, InternetAddress.parse(addresses));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            mailHost = reader.getAttrAsString("mailHost", null);
            port = reader.getAttrAsInt("port", 25);
            user = reader.getAttrAsString("user", null);
            password = CodeUtils.passwordDecode(reader.getAttrAsString("password", null));
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", null);
            // The attributes are read before the User children, so clearing here makes a re-read
            // replace the users rather than merge them. A repeated name keeps its first position
            // and its last email.
            allUsersMap.clear();
        } else if (reader.isChildNode() && "User".equals(reader.getTagName())) {
            allUsersMap.put(reader.getAttrAsString("name", null), reader.getAttrAsString("email", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes onto the element the caller has already started, then adds one User child per
        // entry.
        writer.attr("mailHost", mailHost).attr("port", port).attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password)).attr("fromEmailAddress", fromEmailAddress);
        for (Map.Entry<String, String> entry : allUsersMap.entrySet()) {
            writer.startTAG("User").attr("name", entry.getKey()).attr("email", entry.getValue()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so the map is copied to keep the clone and the original from
        // sharing users.
        EmailManager manager = (EmailManager) super.clone();
        manager.allUsersMap = new LinkedHashMap<String, String>(allUsersMap);
        return manager;
    }
}
