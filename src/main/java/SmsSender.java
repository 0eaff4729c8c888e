import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text as an SMS through the phone's messaging API (WMA). The connection is made on a
 * thread of its own, as MIDP asks, so the screen that called it is not held up.
 */
final class SmsSender implements Runnable {
    String number, text;

    public SmsSender(SizzlingCars game) {
    }

    public final void send(String number, String text) {
        this.number = number;
        this.text = text;
        // Each send starts its own thread, which reads number and text from the fields set just
        // above.
        new Thread(this).start();
    }

    public final void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
        } catch (Exception e) {
            // A failure to open or send the message is only printed; the caller gets no result
            // either way.
            System.out.println("Exception in SmsSender: run() :: " + e);
        }
    }
}
