/*
 * Loads game assets for a 128 by 128 screen: a packed tile table read whole at construction, and
 * an archive read one image per drawLoadingProgress call while a progress bar is drawn. The
 * archive holds a short count, then for each image a 12-byte name, an unsigned-short length and
 * the bytes; getImage looks these up by name. A record store is seeded once with three records and
 * is later read or rewritten as one array.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameAssets {

	public static byte[][] imageData;
	public static String[] imageNames;
	public static InputStream resourceStream;
	public static DataInputStream dataStream;
	public static byte[] nameBuffer;
	public static int remaining;
	public static int total;
	public static Image logo;

	/**
	 * 2160 bytes hold 20 tiles of 108 bytes, since 12*18/2 = 108.
	 */
	public static byte[] tileData = new byte[2160];
	
	public GameAssets() {
		loadTileData();
		loadResources();
		initRecordStore();
	}
	
	public static final void initRecordStore() {
		try {
			RecordStore rs = RecordStore.openRecordStore("SexyTouch", true);
			// Any existing record means seeding already happened, so saved scores are left
			// untouched.
			if(rs.getNumRecords() != 0) { rs.closeRecordStore(); return; }
			
			// create data
			byte[][] rms = new byte[3][];
			int i, n;
			ByteArrayOutputStream baos;
			DataOutputStream dos;

			rms[0] = new byte[1];
			rms[0][0] = 0x01;
			// hiscores
			i = 0;
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// This writes scores 1000 up to 20000, each as a 4-byte int plus three 2-byte chars,
			// so 200 bytes in all.
			for(n = 20; n > 0; n--) {
				i += 1;
				dos.writeInt(1000*i);
				dos.writeChars("AAA");
			}
			rms[1] = baos.toByteArray();
			dos.close();
			rms[2] = new byte[1];
			rms[2][0] = (byte)0xFF;
			
			// add to rms			
			for(i = 0; i < rms.length; i++) {
				rs.addRecord(rms[i], 0, rms[i].length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) { }
	}
	
	public static final byte[][] loadRecords() {
		byte[][] rms = null;
		try {
			RecordStore rs = RecordStore.openRecordStore("SexyTouch", false);
			rms = new byte[rs.getNumRecords()][];
			for(int i = 0; i < rms.length; i++) {
				// Record IDs start at 1, so array index i reads ID i+1.
				rms[i] = rs.getRecord(1+i);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) { }
		return rms;
	}
	
	public static final void saveRecords(byte[][] rms)
	{
		try {
			RecordStore rs = RecordStore.openRecordStore("SexyTouch", false);
			for(int i = 0; i < rms.length; i++) {
				rs.setRecord(1+i, rms[i], 0, rms[i].length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) { }
	}
	
	public final void loadResources() {
		try {
			resourceStream = getClass().getResourceAsStream("/a.c");
			dataStream = new DataInputStream(resourceStream);
			total = dataStream.readShort();
			logo = Image.createImage("/logo.png");
			imageNames = new String[total];
			imageData = new byte[total][];
			nameBuffer = new byte[12];
			remaining = total;
			System.gc();
		} 
		catch (Exception e) { }
	}
	
	public static final void drawLoadingProgress(Graphics g) {
		try {
			// With total 40 and remaining 40, this gives index 0 and a bar width of (0+1)*100/40 =
			// 2.
			int curImageNumber = total - remaining;
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,128,128);
			g.drawImage(logo, (128-logo.getWidth())/2, (128-logo.getHeight())/2, 0);
			g.setColor(0x000000);
			g.drawRect(13, 118, 101, 4);
			g.setColor(0x888888);
			g.fillRect(14, 119, (curImageNumber+1)*100/total, 3);
			System.gc();
			// image processing
	            // name
			dataStream.readFully(nameBuffer);
			// trim drops the padding of the fixed 12-byte name field.
			imageNames[curImageNumber] = new String(nameBuffer).trim();
	            // image's data
			imageData[curImageNumber] = new byte[dataStream.readUnsignedShort()];
			dataStream.readFully(imageData[curImageNumber]);
			// image processing end			
			remaining -= 1;
			// The stream is closed and the loading-only objects are dropped only after the last
			// entry.
			if(remaining != 0) return;
			dataStream.close();
			logo = null;
			nameBuffer = null;
			System.gc();
		} 
		catch(Exception e) { }
	}
	
	public static final Image getImage(String name) {
		// The search runs from the end, so with duplicate names the later entry wins.
		for(int i = total-1; i >= 0; i--) {
			if(imageNames[i].compareTo(name) == 0)
				return Image.createImage(imageData[i], 0, imageData[i].length);
		}
		System.out.println("Image: " + name + " - not found");
		return null;
	}
	
	public final void loadTileData() {
		try {
			resourceStream = getClass().getResourceAsStream("/z.h");
			dataStream = new DataInputStream(resourceStream);
			dataStream.readFully(tileData);
			dataStream.close();
		} 
		catch (Exception e) { }
	}

	public static final byte[] unpackTile(int tileId) {
		byte[] map = new byte[12*18];
		int b;
		for(int i = 0; i < map.length; i += 2) {
			// Tile tileId starts at byte 108*tileId, and each byte fills two cells.
			b = tileData[i/2+(12 * 18/2*tileId)];
			// Each nibble is sign-magnitude: 0xB gives -3 and 0x5 gives 5.
			map[i] = (byte)((b>>4&0x0F)>=8?-(b>>4&0x07):(b>>4&0x07));
			map[i+1] = (byte)((b&0x0F)>=8?-(b&0x07):(b&0x07));
		}
		return map;
	}	
}
