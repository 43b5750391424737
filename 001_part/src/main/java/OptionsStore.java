/*
 * Keeps the vibrate, volume and score options as static working values, each with a saved copy,
 * and persists them as one record in the "SubmRestData" record store. load reads the first record
 * into both copies through fromBytes. The edit methods change only the working value and its
 * display label. save writes the working values and makes them the new saved copies. restore
 * copies the saved values back, dropping unsaved edits, and each of these paths recomputes
 * vibrateLabel and soundLabel so menus show the current state.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** This class stores options information to recordStore and operates with it. */
public class OptionsStore {
    public static String vibrateLabel = GameTexts.onLabel;
    public static String[] volumeLabels = {"0", "1", "2", "3", "4", "5", "6", "7"};
    public static String soundLabel;

    // options
    public static int score = 0;
    public static int vibrate = 0;
    public static int volume = 3;
    public static int savedScore = 0;
    public static int savedVibrate = 0;
    public static int savedVolume = 3;
    public static String extraData = "";

    // stored record info
    public static int recordId = -1;

    /**
     * Serialize options information
     */
    public static byte[] toBytes() {
        // Record layout: byte 0 is vibrate, byte 1 is volume, bytes 2 to 4 hold the score low byte
        // first, then one byte per extraData character; an empty extraData gives exactly 5 bytes.
        byte[] bArr = new byte[5 + extraData.length()];

        // Caps the live score field itself at 99999, well inside the 24 bits the three score bytes
        // can hold.
        if (score > 99999) score = 99999;

        bArr[0] = (byte) vibrate;
        bArr[1] = (byte) volume;
        // Example: score 70000 is 0x011170, stored as bytes 0x70, 0x11, 0x01.
        bArr[2] = (byte) (score & 0xff);
        bArr[3] = (byte) ((score >> 8) & 0xff);
        bArr[4] = (byte) ((score >> 16) & 0xff);

        for (int i = 0; i < extraData.length(); i++) {
            // Each character keeps only its low 8 bits.
            bArr[i + 5] = (byte) extraData.charAt(i);
        }

        return bArr;
    }

    /**
     * Invoked when loading options from a record store
     */
    public static void fromBytes(byte[] bArr) {
        vibrate = bArr[0];
        volume = bArr[1];
        // Masking with 0xff undoes the sign extension of Java bytes, so 0x70, 0x11, 0x01 rebuilds
        // 70000; the record needs at least 5 bytes.
        score = (bArr[2] & 0xff) + ((bArr[3] & 0xff) << 8) + ((bArr[4] & 0xff) << 16);
        extraData = new String(bArr, 5, bArr.length - 5);
        // Loaded values also become the baseline that restore() returns to.
        savedVibrate = vibrate;
        savedVolume = volume;
        savedScore = score;
    }

    /**
     * Load the options information from a record store
     */
    public static void load() {
        RecordStore recordStore;

        try {
            // Passing true creates the store when it is absent; with no record in it, the fields
            // keep their current values.
            recordStore = RecordStore.openRecordStore("SubmRestData", true);
            if (recordStore != null) {
                RecordEnumeration enumerateRecords = recordStore.enumerateRecords(null, null, false);
                if (enumerateRecords.hasNextElement()) {
                    // Only the first enumerated record is used, and its id is kept so save()
                    // overwrites it instead of adding another.
                    recordId = enumerateRecords.nextRecordId();
                    fromBytes(recordStore.getRecord(recordId));
                }

                enumerateRecords.destroy();
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        if (vibrate == 1) {
            vibrateLabel = GameTexts.onLabel;
        } else {
            vibrateLabel = GameTexts.offLabel;
        }

        // volume indexes volumeLabels directly, so it must lie in 0..7 here.
        soundLabel = volumeLabels[volume];
    }

    /**
     * Save the options information to a record store
     */
    public static void save() {
        RecordStore recordStore;

        try {
            recordStore = RecordStore.openRecordStore("SubmRestData", true);

            byte[] bytes = toBytes();
            // A recordId of -1 means no record is known yet, so addRecord creates one and returns
            // its id for later saves.
            if (recordId < 0) {
                recordId = recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(recordId, bytes, 0, bytes.length);
            }

            recordStore.closeRecordStore();

        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        // update labels
        if (vibrate == 1) {
            vibrateLabel = GameTexts.onLabel;
        } else {
            vibrateLabel = GameTexts.offLabel;
        }

        soundLabel = volumeLabels[volume];

        // The saved copies are updated even when the write threw, so a later restore() keeps these
        // values.
        savedVibrate = vibrate;
        savedVolume = volume;
        savedScore = score;
    }


    /**
     * Called from MenuCanvas.hideMenu, so leaving the options menu without storing brings back the
     * last loaded or saved values.
     */
    public static void restore() {
        if (savedVibrate == 1) {
            vibrateLabel = GameTexts.onLabel;
        } else {
            vibrateLabel = GameTexts.offLabel;
        }

        soundLabel = volumeLabels[savedVolume];
        vibrate = savedVibrate;
        volume = savedVolume;
        score = savedScore;

        System.out.println("backOptions: vibr = " + vibrateLabel + ", sound = " + soundLabel);
        System.out.println("vibrate = " + vibrate + ", oldV = " + savedVibrate + "; sound = " + volume + ", oldS = " + savedVolume);
    }

    public static void enableVibrate() {
        vibrate = 1;
        vibrateLabel = GameTexts.onLabel;
        // Submarines.vibrate acts only when vibrate is 1, so setting the flag first lets this call
        // give feedback.
        Submarines.vibrate(200);
    }

    public static void disableVibrate() {
        vibrate = 0;
        vibrateLabel = GameTexts.offLabel;
    }

    public static void changeVolume(int delta) {
        // Wraps around: 7 plus 1 becomes 0, and 0 minus 1 becomes 7.
        volume += delta;
        if (volume > 7) volume = 0;
        if (volume < 0) volume = 7;
        soundLabel = volumeLabels[volume];
    }

    /**
     * Clamps instead of wrapping: -2 becomes 0 and 9 becomes 7.
     */
    public static void setVolume(int arg) {
        volume = arg;
        if (volume <= 0) {
            volume = 0;
        }
        if (volume >= 7) {
            volume = 7;
        }

        soundLabel = volumeLabels[volume];
    }

    static public int getVibrate() {
        return vibrate;
    }

    static public int getVolume() {
        return volume;
    }

}
