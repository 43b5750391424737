import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's images (name.png), its menu keys and its saved data: one byte array in the record
 * store of the given name.
 */
final class ResourceStore {

	static Image loadImage(String name) throws Exception {
		return Image.createImage("/" + name + ".png");
	}

	/* The soft keys open the menu */
	static boolean isMenuKey(int keyCode) {
		return (keyCode == -6) || (keyCode == -7);
	}

	static void save(String name, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	static byte[] load(String name) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}
}
