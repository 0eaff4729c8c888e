/*
 * STAND-IN for the phone's SMS service, which is a device and is not rebuilt. MicroEmulator's
 * Connector loads this class for "sms://" ahead of microemu-jsr-120's own, whose messages are
 * never made. It makes text messages and "sends" each by writing the number and the text to an
 * outbox: standard output, and the file that the system property sms.outbox names, if any.
 */
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        return new Text(to);
    }

    public void send(Message message) throws IOException {
        String line = "SMS to " + message.getAddress().replaceFirst("^sms://", "") + ": "
                + ((TextMessage) message).getPayloadText();
        System.out.println(line);
        String outbox = System.getProperty("sms.outbox");
        if (outbox != null) {
            try (FileWriter out = new FileWriter(outbox, true)) {
                out.write(line + "\n");
            }
        }
    }

    /**
     * Always 1 here, however long the text, unlike JSR 120, which counts the segments the message
     * needs.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("the SMS stand-in receives nothing");
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String address, text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
