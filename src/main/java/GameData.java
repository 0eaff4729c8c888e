import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's saved data, kept in the phone's record store: the sound setting, the 25 high-score
 * rows, each mode's progress and saved race, and the downloaded track and car. Arrays indexed by
 * mode hold Quick Race at 0 and Time Achiever at 1, as loadRecords(timeMode) takes them.
 */
final class GameData {
    boolean soundOff = false;
    boolean savedGame = false;
    boolean exiting = false;
    // true while the Time Achiever menus are in use
    boolean timeMode = false;
    // open tracks from track 1 in Quick Race and in Time Achiever
    int unlockedTracks = 1, unlockedTimeTracks = 1;
    // whether each mode's last open track has been cleared
    boolean[] modeComplete = {false, false};
    // one mode's progress, as loadRecords leaves it and saveRecords takes it
    int recordCount;
    boolean recordsFull;
    // rows 0 to 4 Time Achiever, 5 * lap to 5 * lap + 4 Quick Race; minutes, seconds, hundredths
    String[] names = new String[25];
    /**
     * The middle dimension holds a single entry, so each score is scores[i][0].
     */
    int[][][] scores = new int[25][1][3];
    // each mode's saved race as GameState writes it, null while there is none
    String[] races = {null, null};
    String trackHeader, trackData, carHeader, carData;
    boolean trackRead, carRead;

    public GameData() {
        for (int i = 0; i < 25; i++) {
            names[i] = "---";
            // An empty row holds 99:59:99, 599999 hundredths, so any faster time ranks above it.
            scores[i][0][0] = 99;
            scores[i][0][1] = 59;
            scores[i][0][2] = 99;
        }
    }

    /**
     * Without a settings store the defaults stay. Fields are read in the order save writes them.
     * An error part way keeps the fields read so far and leaves the rest as they were.
     */
    public final void load() {
        try {
            DataInputStream in = read("settings");
            if (in == null)
                return;
            soundOff = in.readBoolean();
            unlockedTracks = in.readInt();
            unlockedTimeTracks = in.readInt();
            for (int m = 0; m < 2; m++) {
                modeComplete[m] = in.readBoolean();
                // A flag before each saved race tells whether its text follows.
                races[m] = in.readBoolean() ? in.readUTF() : null;
            }
            for (int i = 0; i < 25; i++) {
                names[i] = in.readUTF();
                for (int k = 0; k < 3; k++)
                    scores[i][0][k] = in.readInt();
            }
            // savedGame is true when either mode has a saved race.
            savedGame = races[0] != null || races[1] != null;
        } catch (Exception e) {
            System.out.println("Exception in GameData: load() :: " + e);
        }
    }

    /**
     * Fields must be written in the order load reads them. The whole settings record is rewritten
     * every time.
     */
    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOff);
            out.writeInt(unlockedTracks);
            out.writeInt(unlockedTimeTracks);
            for (int m = 0; m < 2; m++) {
                out.writeBoolean(modeComplete[m]);
                out.writeBoolean(races[m] != null);
                if (races[m] != null)
                    out.writeUTF(races[m]);
            }
            for (int i = 0; i < 25; i++) {
                out.writeUTF(names[i]);
                for (int k = 0; k < 3; k++)
                    out.writeInt(scores[i][0][k]);
            }
            write("settings", bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("Exception in GameData: save() :: " + e);
        }
    }

    /**
     * Reads one mode's progress record (false Quick Race, true Time Achiever) into recordCount and
     * recordsFull.
     */
    public final void loadRecords(boolean timeMode) {
        // recordCount is the number of open tracks, counted from track 1.
        recordCount = timeMode ? unlockedTimeTracks : unlockedTracks;
        recordsFull = modeComplete[timeMode ? 1 : 0];
    }

    public final void saveRecords(boolean timeMode) {
        if (timeMode)
            unlockedTimeTracks = recordCount;
        else
            unlockedTracks = recordCount;
        modeComplete[timeMode ? 1 : 0] = recordsFull;
        // Progress is written at once, together with the rest of the settings.
        save();
    }

    // The downloads are read from the store once; saveTrack and saveCar keep the fields current.
    public final void loadTrack() {
        if (!trackRead) {
            String[] track = readDownload("track");
            // This is set before the fields, so a missing or unreadable store is tried only once,
            // and the fields then stay null.
            trackRead = true;
            trackHeader = track[0];
            trackData = track[1];
        }
    }

    public final void loadCar() {
        if (!carRead) {
            String[] car = readDownload("car");
            carRead = true;
            carHeader = car[0];
            carData = car[1];
        }
    }

    public final void saveTrack(String header, String body) {
        trackHeader = header;
        trackData = body;
        trackRead = true;
        writeDownload("track", header, body);
    }

    public final void saveCar(String header, String body) {
        carHeader = header;
        carData = body;
        carRead = true;
        writeDownload("car", header, body);
    }

    // A download is its header and its body, the body's chars one byte each as fetchUrl made them.
    private static String[] readDownload(String store) {
        String[] download = {null, null};
        try {
            DataInputStream in = read(store);
            if (in != null) {
                download[0] = in.readUTF();
                // The body's length comes as an int, followed by one byte per char.
                char[] body = new char[in.readInt()];
                for (int i = 0; i < body.length; i++)
                    body[i] = (char) in.readUnsignedByte();
                download[1] = new String(body);
            }
        } catch (Exception e) {
            System.out.println("Exception in GameData: readDownload() :: " + e);
        }
        return download;
    }

    private static void writeDownload(String store, String header, String body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(header == null ? "" : header);
            out.writeInt(body.length());
            for (int i = 0; i < body.length(); i++)
                out.write(body.charAt(i));
            write(store, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("Exception in GameData: writeDownload() :: " + e);
        }
    }

    private static DataInputStream read(String store) throws Exception {
        // The store is looked for first because opening a missing one without create throws. Null
        // means there is none.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(store)) {
                RecordStore rs = RecordStore.openRecordStore(store, false);
                // Each store keeps its data in record 1 only.
                byte[] data = rs.getRecord(1);
                rs.closeRecordStore();
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        }
        return null;
    }

    private static void write(String store, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // The first record of a new store gets ID 1, which read and later writes then use.
        if (rs.getNumRecords() == 0)
            rs.addRecord(data, 0, data.length);
        else
            rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
    }
}
