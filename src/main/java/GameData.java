/*
 * Holds the game's shared static state: resource tables, a fixed-point cosine table, the
 * persistent settings-and-progress buffer and the localized strings. Callers mark resources with
 * load_data, then stream_get reads each marked entry whose slot is still empty from its own ".bin"
 * resource. Each entry becomes an ExImage, a String, or a sound passed to CarCanvas.load_sound;
 * close_data releases them all and clears the marks. Options and progress live in Recordtab, which
 * loadRecord fills from record 1 of a RecordStore (or with defaults) and saveRecord writes back.
 * loadRecord must run before any record accessor or get_string, since Recordtab starts out null.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class GameData
{
    // resources
    public static final String[] str_files = new String[] {
        "Cursor", "Ergo", "HBack", "Intro", "Lang_0", "Lang_1", "Level1", "Level2", "Level3", "Level4",
        "Level5", "Logo", "MBack", "Sprites", "SndT0", "SndT1", "SndT2", "SndT3", "SndT4", "S_A2",
        "S_A2d", "S_A3d", "S_A4", "S_C1", "S_C4", "S_C4d", "S_D4", "S_F2d", "S_F4d", "S_G2",
        "S_G4", "Theme"
    };

    // resource constants by type
    public static final int RES_FIRSTWRM = 0;
    public static final int RES_NBTYPEWRM = 0;
    public static final int RES_FIRSTTRA = 0;
    public static final int RES_NBTYPETRA = 0;
    public static final int RES_FIRSTNIV = 0;
    public static final int RES_NBTYPENIV = 0;
    public static final int RES_FIRSTDAT = 0;
    public static final int RES_NBTYPEDAT = 0;
    public static final int RES_FIRSTPNG = 0;
    /**
     * Images therefore cover indices 0 to 13 (Cursor to Sprites) and sounds 14 to 31 (SndT0 to
     * Theme); the other types have zero-length ranges, so stream_get never treats an entry as
     * text.
     */
    public static final int RES_NBTYPEPNG = 14;
    public static final int RES_FIRSTTXX = 14;
    public static final int RES_NBTYPETXX = 0;
    public static final int RES_FIRSTMID = 14;
    public static final int RES_NBTYPEMID = 18;

    // resource constants
    public static final int RES_Cursor = 0;
    public static final int RES_Ergo = 1;
    public static final int RES_HBack = 2;
    public static final int RES_Intro = 3;
    public static final int RES_Lang_0 = 4;
    public static final int RES_Lang_1 = 5;
    public static final int RES_Level1 = 6;
    public static final int RES_Level2 = 7;
    public static final int RES_Level3 = 8;
    public static final int RES_Level4 = 9;
    public static final int RES_Level5 = 10;
    public static final int RES_Logo = 11;
    public static final int RES_MBack = 12;
    public static final int RES_Sprites = 13;
    public static final int RES_SndT0 = 14;
    public static final int RES_SndT1 = 15;
    public static final int RES_SndT2 = 16;
    public static final int RES_SndT3 = 17;
    public static final int RES_SndT4 = 18;
    public static final int RES_S_A2 = 19;
    public static final int RES_S_A2d = 20;
    public static final int RES_S_A3d = 21;
    public static final int RES_S_A4 = 22;
    public static final int RES_S_C1 = 23;
    public static final int RES_S_C4 = 24;
    public static final int RES_S_C4d = 25;
    public static final int RES_S_D4 = 26;
    public static final int RES_S_F2d = 27;
    public static final int RES_S_F4d = 28;
    public static final int RES_S_G2 = 29;
    public static final int RES_S_G4 = 30;
    public static final int RES_Theme = 31;

    // random
    public static Random Rand = new Random(System.currentTimeMillis());

    // return a random number between 0 and 0xffffff
    public static int getrandom()
    {
        // Masking keeps the low 24 bits, so the result lies in 0 to 16777215 and is never negative
        // even when nextInt is.
        return Rand.nextInt() & 0xffffff;
    }

	/**
	 * Quarter-wave cosine scaled to 32767: 91 entries falling from 32767 to 0, one per angle unit
	 * from 0 to a quarter turn.
	 */
	public static final short Cosinus[] = {
		32767,32762,32747,32722,32687,32642,32587,32522,
		32448,32363,32269,32164,32050,31927,31793,31650,
		31497,31335,31163,30981,30790,30590,30381,30162,
		29934,29696,29450,29195,28931,28658,28377,28086,
		27787,27480,27165,26841,26509,26168,25820,25464,
		25100,24729,24350,23964,23570,23169,22761,22347,
		21925,21497,21062,20620,20173,19719,19259,18794,
		18323,17846,17363,16876,16383,15885,15383,14875,
		14364,13847,13327,12803,12274,11742,11206,10667,
		10125,9580,9031,8480,7927,7370,6812,6252,5689,
		5125,4560,3993,3425,2855,2285,1714,1143,571,0
	};

	/**
	 * With 91 entries this gives PI = 180 and PI2 = 360, so a quarter turn (90) is the last table
	 * index.
	 */
	public static final int PI = (Cosinus.length-1)*2;
	public static final int PI2 = PI*2;

	// return cosinus(angle)
	// ex. cosinus(PI/2) = 0
	//     cosinus(PI) = -32767
	//     cosinus(PI*3/2) = 0
	public static short cosinus(int angle) 
	{
		while (angle >= PI2) angle -= PI2;
		while (angle < 0) angle += PI2;

		// Cosine is symmetric about PI, so an angle in the lower half-turn is mirrored up, e.g.
		// 270 becomes 90.
		if (angle > PI) angle = PI2 - angle;
		// Angles from 91 to 180 use cos(a) = -cos(PI - a), e.g. 120 returns -Cosinus[60].
		if (angle <= PI/2) return Cosinus[angle];
		return  (short) (-Cosinus[PI-angle]);
	}

	// return sinus(angle)
	// ex. sinus(PI/2) = 32767
	//     sinus(PI) = 0
	//     sinus(PI*3/2) = -32767
	public static short sinus(int angle) 
	{
		// Uses sin(a) = cos(90 - a); e.g. sinus(0) = cosinus(90) = 0, and negative differences are
		// wrapped by cosinus.
		return  (short) (cosinus((PI>>1)-angle));
	}

    // constants
    public static final byte GAMEDATA_NB_RECORDS = 1; // number of recordings
    /**
     * Each of the five best-time slots takes 4 bytes in the per-game block.
     */
    public static final byte GAMEDATA_MAX_SCORES = 5; // number of best times
    // records
    public static final String Record_name = "RackRoll records";
    /**
     * Offsets 0 to 5 hold one byte each for the global options; offsets from
     * Record_offset_gamestart (6) on belong to the per-game block and are shifted by Record_index.
     */
    public static short Record_offset_language = 0;
    public static short Record_offset_save = (short) (Record_offset_language + 1);
    public static short Record_offset_vibra = (short) (Record_offset_save + 1);
    public static short Record_offset_music = (short) (Record_offset_vibra + 1);
    public static short Record_offset_sound = (short) (Record_offset_music + 1);
    public static short Record_offset_soundtype = (short) (Record_offset_sound + 1);
    public static short Record_offset_gamestart = (short) (Record_offset_soundtype + 1);
    public static short Record_offset_time = Record_offset_gamestart;
    /**
     * The time shares its offset with the start of the game block and takes 4 bytes (6 to 9), so
     * the puzzle data starts at 10.
     */
    public static short Record_offset_data = (short) (Record_offset_time + 4);
    /**
     * Three 54-byte planes (6 rows by 9 columns) for the Hexag, Ordre and Rotat values, 162 bytes,
     * so scores start at 172.
     */
    public static short Record_offset_score = (short) (Record_offset_data + (6*9*3));
    /**
     * 172 plus 5 scores of 4 bytes gives 192, making each game block 186 bytes long.
     */
    public static short Record_offset_gameend = (short) (Record_offset_score + 4*GAMEDATA_MAX_SCORES);
    /**
     * With a single game block this is 6 + 186 = 192, the size of Recordtab and of the stored
     * record.
     */
    public static short Record_offset_end = (short) (Record_offset_gamestart + (GAMEDATA_NB_RECORDS * (Record_offset_gameend - Record_offset_gamestart)));
    public static byte[] Recordtab;

    // reset records
    public static void set_default_records(boolean vibra, boolean sound, int game)
    {
        int i,j,k,l;

        // options
        if(sound == false)
        {
            // Option bytes are written only when sound is false, as in loadRecord's call; a fresh
            // store then gets the locale language, vibra 1, music 2, sound 2 and soundtype 0.
            setrecord(choose_language(), Record_offset_language);
            setrecord(1, Record_offset_vibra);
            setrecord(2, Record_offset_music);
            setrecord(2, Record_offset_sound);
            setrecord(0, Record_offset_soundtype);
        }

        for(l=0;l<GAMEDATA_NB_RECORDS;l++)
        {
            // Must be set before the setrecord calls below, since every offset at or above
            // gamestart is shifted by Record_index times the block size.
            Record_index = l;

            // A game of -1 resets every block; any other value resets only that block.
            if((game == -1) || (game == l))
            {
                // best times
                setrecord_int(0, Record_offset_time);
                for(k=0;k<GAMEDATA_MAX_SCORES;k++)
                {
                    setrecord_int(0, Record_offset_score + (4*k));
                }
                // puzzle
                k = 0;
                // Rows run over Hexag.length (6) and columns over 6 + 3 = 9, so k covers 0 to 53;
                // e.g. row 1, column 0 gives k = 9, writing Hexag at 19, Ordre at 73 and Rotat at
                // 127.
                for(j=0;j<Hexag.length;j++)
                {
                    for(i=0;i<Hexag.length+3;i++)
                    {
                        setrecord(Hexag[j][i], Record_offset_data+k);
                        setrecord(Ordre[j][i], Record_offset_data+k+(6*9));
                        setrecord(Rotat[j][i], Record_offset_data+k+(2*6*9));
                        k++;
                    }
                }
            }
        }
        // Restores block 0 so later accessors address the first game block.
        Record_index = 0;
    }

    // load the record
    public static void loadRecord()
    {
        RecordStore store;
        byte[] buffer;
        int i;

        // Allocated once at 192 bytes and reused on later loads, so a skipped copy leaves the
        // previous contents.
        if(Recordtab == null)
        {
            Recordtab = new byte[Record_offset_end];
        }

        try
        {
            store = RecordStore.openRecordStore(Record_name, true);
            // An empty store gets defaults in memory only; nothing is written until saveRecord.
            if(store.getNumRecords() == 0)
            {
                set_default_records(false, false, -1);
            }
            else
            {
                buffer = store.getRecord(1);
                if(buffer != null)
                {
                    // A stored record of any other length is ignored and Recordtab keeps its
                    // current bytes, all zero right after first allocation.
                    if(buffer.length == Recordtab.length)
                    {
                        for(i = 0; i < Recordtab.length; i++)
                        {
                            Recordtab[i] = buffer[i];
                        }
                    }
                }
                buffer = null;
            }
            store.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
        }
    }

    // save the record
    public static void saveRecord()
    {
        RecordStore store;

        try
        {
            store = RecordStore.openRecordStore(Record_name, true);
            // The first save adds the record, which becomes id 1 in a fresh store; later saves
            // overwrite id 1, the record loadRecord reads.
            if(store.getNumRecords() == 0)
            {
                store.addRecord(Recordtab, 0, Recordtab.length);
            }
            else
            {
                store.setRecord(1, Recordtab, 0, Recordtab.length);
            }
            store.closeRecordStore();
        }
        catch(RecordStoreFullException e)
        {
        }
        catch(RecordStoreException e)
        {
        }
    }

    /**
     * Selects which game block the offsets at or above Record_offset_gamestart refer to; with
     * GAMEDATA_NB_RECORDS at 1 only 0 stays inside Recordtab.
     */
    public static int Record_index = 0;
    // write a record
    public static void setrecord(int value, int offset)
    {
        int index = 0;
        // Global options below gamestart are never shifted, whatever Record_index holds.
        if(offset >= Record_offset_gamestart)
        {
            index = Record_index * (Record_offset_gameend - Record_offset_gamestart);
        }
        // Only the low 8 bits are kept, so values outside -128 to 127 wrap.
        Recordtab[index + offset] = (byte) value;
    }

    // read a record
    public static byte getrecord(int offset)
    {
        int index = 0;
        if(offset >= Record_offset_gamestart)
        {
            index = Record_index * (Record_offset_gameend - Record_offset_gamestart);
        }
        // The byte comes back signed, so a stored value above 127 reads as negative.
        return Recordtab[index+offset];
    }

    // set a int record
    public static void setrecord_int(int value, int offset)
    {
        int index = 0;
        if(offset >= Record_offset_gamestart)
        {
            index = Record_index * (Record_offset_gameend - Record_offset_gamestart);
        }
        // Stored big-endian: 0x01020304 becomes bytes 1, 2, 3, 4 from the offset upward.
        Recordtab[index+offset+0] = (byte) ((value & 0xff000000L) >> 24);
        Recordtab[index+offset+1] = (byte) ((value & 0x00ff0000L) >> 16);
        Recordtab[index+offset+2] = (byte) ((value & 0x0000ff00L) >> 8);
        Recordtab[index+offset+3] = (byte) (value & 0x000000ffL);
    }

    // read a int record
    public static int getrecord_int(int offset)
    {
        int index = 0;
        if(offset >= Record_offset_gamestart)
        {
            index = Record_index * (Record_offset_gameend - Record_offset_gamestart);
        }
        // Each byte is masked with 0xff before shifting so a negative byte does not sign-extend
        // into the higher bytes; this reverses setrecord_int.
        return ((Recordtab[index+offset+3] & 0xff) |
                      ((Recordtab[index+offset+2] & 0xff) << 8) |
                      ((Recordtab[index+offset+1] & 0xff) << 16) |
                      ((Recordtab[index+offset] & 0xff) << 24));
    }

    // resources variables
    public static ExImage[] Imgs = new ExImage[RES_NBTYPEPNG];
    /**
     * Zero-length, because the text range is empty.
     */
    public static String[] Txts = new String[RES_NBTYPETXX];
    /**
     * Indexed by resource index minus RES_FIRSTMID; stream_get treats a null slot as a sound still
     * to load.
     */
    public static Player[] Mids = new Player[RES_NBTYPEMID];
    public static final String Resource_stream = "o.bin";
    // per resource: [0] = to be loaded, [1] = image flag passed to ExImage
    public static boolean[][] Data_flag = new boolean[str_files.length][2];

    // read a resource index
    public static int getindex(String str_name)
    {
        int i;
        // Exact, case-sensitive match over all names; the first match wins.
        for (i = 0; i < str_files.length; i++)
        {
            if(str_files[i].compareTo(str_name) == 0)
            {
                return i;
            }
        }
        // No name matched.
        return -1;
    }

    // read a resource item
    public static byte[] stream_open(int index)
    {
        DataInputStream stream = null;
        byte[] tab = null;
        try
        {
            // Each resource file starts with a 4-byte big-endian length followed by that many
            // bytes of payload.
            stream = new DataInputStream(CarCanvas.Canvas.getClass().getResourceAsStream(str_files[index] + ".bin"));
            // On an IOException the method returns null, or the allocated but unfilled array if
            // reading failed after this line.
            tab = new byte[stream.readInt()];
            stream.readFully(tab);
            stream.close();
            stream = null;
        }
        catch(IOException e)
        {
        }
        stream = null;
        return tab;
    }

    // read a resource item
    public static byte[] stream_read(String str_name)
    {
        return stream_open(getindex(str_name));
    }

    // read a text resource item
    public static String[] stream_read_text(String name)
    {
        StringBuffer buffer = new StringBuffer(32);
        byte c;
        DataInputStream stream = null;
        String[] result = null;
        int i;

        try
        {
		    // Format: a 4-byte line count, then that many lines, each ended by a newline byte that
		    // is not kept.
		    stream = new DataInputStream(CarCanvas.Canvas.getClass().getResourceAsStream(name));
		    result = new String[stream.readInt()];
		    for(i=0;i<result.length;i++)
    		{
		        while(true)
        		{
		            c = stream.readByte();
        		    if(c == '\n')
		            {
        		        break;
                	}
		            // Masking maps each byte to a char from 0 to 255 instead of a negative value.
		            buffer.append((char) (c & 0xff));
            	}
		        result[i] = new String(buffer);
        		// The buffer is emptied so the next line starts fresh.
        		buffer.delete(0, buffer.length());
	    	}
		    stream.close();
		    stream = null;
        }
        catch(IOException e)
        {
        }
        stream = null;
        return result;
    }

    // load all flagged resources that are not loaded yet
    public static void stream_get()
    {
        DataInputStream stream = null;
        int l,i,j;
        boolean img, snd, txt;
        char[] convert;

        try
        {
	        // Each index is tested as text, then sound, then image; the flag is set only when the
	        // matching slot is still empty, so repeated calls never reload an item.
	        for(i=0;i<GameData.str_files.length;i++)
    	    {
                img = snd = txt = false;

                if(i >= GameData.RES_FIRSTTXX && i < (GameData.RES_FIRSTTXX+GameData.RES_NBTYPETXX)) // text
                {
                    if(Txts[i - GameData.RES_FIRSTTXX] == null)
                    {
                        txt = true;
                    }
                }
                else if (i >= GameData.RES_FIRSTMID && i < (GameData.RES_FIRSTMID+GameData.RES_NBTYPEMID)) // sound
                {
                    if(Mids[i - GameData.RES_FIRSTMID] == null)
                    {
                        snd = true;
                    }
                }
                else if (i >= GameData.RES_FIRSTPNG && i < (GameData.RES_FIRSTPNG+GameData.RES_NBTYPEPNG)) // image
                {
                    if(Imgs[i - GameData.RES_FIRSTPNG] == null)
                    {
                        img = true;
                    }
                }

        	    // An entry is read only when load_data marked it and its slot is empty.
        	    if(GameData.Data_flag[i][0] == true && (img == true || snd == true || txt == true))
        	    {
    	            // free memory
		            System.gc();

                    // open the stream
		            if(stream == null)
		            {
                        // Every loaded entry opens its own resource file, and it is closed once
                        // the payload is read.
                        stream = new DataInputStream(CarCanvas.Canvas.getClass().getResourceAsStream(GameData.str_files[i] + ".bin"));
                    }

		            // read a res
	                l = stream.readInt();
                    // Sized from the 4-byte length header at the start of the file.
                    byte[] data = new byte[l];
                    stream.readFully(data);
		            stream.close();
                    stream = null;

		            // free memory
		            System.gc();
		            // Runs one more collection when free memory is under four times the payload,
		            // e.g. below 40000 bytes for a 10000-byte entry.
		            if(Runtime.getRuntime().freeMemory() < (4 * l))
    		        {
                        // free memory
		                System.gc();
        		    }

                    // create the item
		            if(txt == true)
		            {
                        convert = new char[data.length];
		                for(j=0;j<convert.length;j++)
                        {
		                    convert[j] = (char) (data[j] & 0xff);
        		        }
                        // Bytes are widened to chars from 0 to 255 and the first four chars are
                        // dropped from the text.
                        Txts[i - GameData.RES_FIRSTTXX] = new String(convert, 4, convert.length - 4);
		                convert = null;
		            }
                    else if(snd == true)
		            {
		                // Sound payload layout: byte 0 gives the name length n, bytes 1 to n hold
		                // the name and the rest is the sound data; e.g. n = 3 puts the data from
		                // byte 4.
		                String name = new String(data, 1, data[0]);
		                byte[] sound_data = new byte[data.length - data[0] - 1];
    	                for(j=0;j<sound_data.length;j++)
		    	        {
                	        sound_data[j] = data[j + data[0] + 1];
        		        }
                        // The slot passed is the resource index minus 14, so Theme (31) uses slot
                        // 17.
                        CarCanvas.load_sound(i - GameData.RES_FIRSTMID, sound_data, name);
		                name = null;
		                sound_data = null;
                    }
                    else if (img == true)
		            {
		                // The second flag, set by load_data, is passed on to ExImage.
		                Imgs[i - GameData.RES_FIRSTPNG] = new ExImage(data, GameData.Data_flag[i][1]);
                    }
                    data = null;
    	        }
		        else if(stream != null)
		        {
	                // we don't need this item : skip it
		            stream.skipBytes(stream.readInt());
		        }
		    }

		    // close the stream
		    if(stream != null)
		    {
		        stream.close();
			    stream = null;
            }
        }
        catch(IOException e)
        {
        }
    }

    // mark a resource to be loaded
    public static void load_data(int index, boolean getInt)
    {
        // Only marks the entry with a RES_ index; nothing is read until stream_get runs.
        Data_flag[index][0] = true;
        // A later call for the same entry overwrites this flag.
        Data_flag[index][1] = getInt;
    }

    // reset the resources flags
    public static void close_data()
    {
        int i;
        // reset the resources
        for(i=0;i<Imgs.length;i++)
        {
            if(Imgs[i] != null)
            {
                // Images are closed before their references are dropped.
                Imgs[i].close();
                Imgs[i] = null;
            }
        }
        for(i=0;i<Txts.length;i++)
        {
            if(Txts[i] != null)
            {
                Txts[i] = null;
            }
        }
        for(i=0;i<Mids.length;i++)
        {
            if(Mids[i] != null)
            {
                // Sounds are released through CarCanvas by slot index before the slot is cleared.
                CarCanvas.release_sound(i);
                Mids[i] = null;
            }
        }

        for(i=0;i<str_files.length;i++)
        {
            // Only the load marks are cleared; the image flags keep their values until the next
            // load_data.
            Data_flag[i][0] = false;
        }
    }

    // main font
    public static ExFont Font_main = new ExFont();

    // return the current language string
    public static String get_string(String[] table)
    {
        // The stored language byte picks the row, e.g. get_string(Str_quit) with language 1
        // returns the second string; the byte must stay below Str_language.length.
        return table[getrecord(Record_offset_language)];
    }
    public static String[] get_string(String[][] table)
    {
        return table[getrecord(Record_offset_language)];
    }
    public static String[][] get_string(String[][][] table)
    {
        return table[getrecord(Record_offset_language)];
    }
    public static String[][][] get_string(String[][][][] table)
    {
        return table[getrecord(Record_offset_language)];
    }

    // internationalisation
    public static final String[][] Str_language = {
                                                   { "English", "en", },
                                                   { "French", "fr", },
                                                  };

    // pick the language matching the device locale, English by default
    public static int choose_language()
    {
        String platform = null;
        int i;
        // A locale such as "fr-FR" is compared on its first letters against each code, so it
        // matches "fr" and returns 1; the first match wins and anything else falls back to 0.
        platform = System.getProperty("microedition.locale");
        if(platform != null)
        {
            for(i=0;i<Str_language.length;i++)
            {
                if(Str_language[i][1].compareTo(platform.substring(0, Str_language[i][1].length())) == 0)
                {
                    return i;
                }
            }
        }
        return 0;
    }

    // return the time
    public static int getrecord_time()
    {
        return getrecord_int(Record_offset_time);
    }

    // return the score
    public static int getrecord_score(int level)
    {
        // Level selects a 4-byte slot from level 0 to 4; e.g. level 2 reads offset 180 within the
        // game block.
        return getrecord_int(Record_offset_score + level * 4);
    }

    // assign a score
    public static void setrecord_score(int score, int level)
    {
        // Same slot layout as getrecord_score, so a time written here reads back there.
        setrecord_int(score, Record_offset_score + (level * 4));
    }

    // assign a time
    public static void setrecord_time(int time)
    {
        setrecord_int(time, Record_offset_time);
    }


    // menu messages
    public static final String[][] Str_menu_main = {
      { "Play", "Options", "Help", "Credits", "Quit" },
      { "Jouer", "Options", "Aide", "Crédits", "Quitter" },
    };

    /**
     * Each table holds one row per language, in Str_language order, with the same column order in
     * every row.
     */
    public static final String[][] Str_menu_options = {
      { "Sound", "Sfx", "Vibra", "Language", "Reset" },
      { "Son", "Sfx", "Vibreur", "Langue", "Réinitialiser" },
    };

    public static final String[][] Str_onoff = {
      { "on",  "off", },
      { "actif", "inactif", },
    };

    /**
     * Five entries, "Off" then four steps.
     */
    public static final String[][] Str_percent = {
      { "Off", "25%", "50%", "75%", "100%"},
      { "Inactif", "25%", "50%", "75%", "100%"},
    };

    public static final String[] Str_quit = {
	    "Do you want to quit?",
	    "Veux-tu quitter?",
    };

    public static final String[] Str_reset = {
	    "Do you want to reset the game? If you reset the game, your current play will be lost.",
	    "Veux-tu réinitialiser le jeu? Si tu acceptes, ta partie courante sera perdue.",
    };

    public static final String[][] Str_ingame_quit = {
      { "Restart", "Quit",  },
      { "Recommencer", "Quitter", },
    };

    // generic messages
    public static final String[][] Str_actions = {
      { "Yes", "No", "Accept", "Select", "Cancel", "Back", "Pause", "Leave" },
      { "Oui", "Non", "Accepter", "Valider", "Annuler", "Retour", "Pause", "Quitter" },
    };

    public static final String[] Str_memory_full = {
        "Free some memory!",
        "Libère de la mémoire!",
    };

    public static final String[] Str_loading = {
        "Loading...",
        "Chargement...",
    };

    /**
     * Newlines in the text separate the lines shown for each key.
     */
    public static final String[] Str_help = {
        "Move left :\n[4 / Left].\nMove right :\n[6 / Right]\nMove up :\n[2 / Up].\nMove down :\n[8 / Down].\nSee the picture :\n[5 / Fire]\nRotate :\n[7 & 9] ",
        "Gauche :\n[4 / Gauche].\nDroite :\n[6 / droite]\nHaut :\n[2 / Haut].\nBas :\n[8 / Bas].\nVoir le dessin :\n[5 / Action]\nTourner :\n[7 & 9] ",
    };

    /**
     * Both language rows hold the same text.
     */
    public static final String[] Str_credits = {
	    "Rack&Roll\nDemo Studio ©2007\n\nGame Design\nAlex Martin\nSam Durand\n\nProgramming\nAlex Martin\nSam Durand\n\nGraphics\nChris Moreau\n\nMusics&Sounds\nAlex Martin",
	    "Rack&Roll\nDemo Studio ©2007\n\nGame Design\nAlex Martin\nSam Durand\n\nProgramming\nAlex Martin\nSam Durand\n\nGraphics\nChris Moreau\n\nMusics&Sounds\nAlex Martin",
    };

    /**
     * Columns line up across rows, so callers select an entry by its column position.
     */
    public static final String[][] Str_worlds = {
	    { "Continue", "New game", "LEVEL", "TIME", "--'--", "BEST", "--'--", },
	    { "Continuer", "Nouveau jeu", "NIVEAU", "TEMPS", "--'--", "MEILLEUR", "--'--", },
    };

    public static final String[] Str_win_title = {
      "Congratulations",
      "Félicitations",
    };

    public static final String[] Str_lose_title = {
      "Too bad",
      "Pas de chance",
    };

    public static final String[][] Str_ingame = {
        {
          "Press 5",
          "Level complete",
        },
        {
          "APPUIE SUR 5",
          "NIVEAU TERMINE",
        },
    };

    public static final String[] Str_felicitation = {
      "Congratulations",
      "Félicitations",
    };

    public static final String[] Str_didact = {
	    "The goal of the game is to reconstitute the initial picture.\nKeep key 5 down to see the initial picture.\nUse keys 7 and 9 to rotate the cursor.",
	    "Le but du jeu est de reconstiture l'image originale.\nAppuie sur la touche 5 pour voir l'image originale.\nUtilise les touches 7 et 9 pour faire tourner le curseur.",
    };

	/**
	 * Default puzzle layout copied into the record by set_default_records, rows by j and columns
	 * by i; every row needs 9 entries (Hexag.length + 3), or that loop reads past its end.
	 */
	public static final byte Hexag[][] = {
		{ 10,10,10,0,0,0,10,10,10},
		{ 5,5,5,0,0,0,1,1,1},
		{ 5,5,5,6,6,6,1,1,1},
		{ 4,4,4,6,6,6,2,2,2},
		{ 4,4,4,3,3,3,2,2,2},
		{ 10,10,10,3,3,3,10,10,10},
	};

	/**
	 * Same 6 by 9 shape as Hexag and stored as the second 54-byte plane.
	 */
	public static final byte Ordre[][] = {
		{ 10,10,10,0,1,2,10,10,10},
		{ 0,1,2,5,4,3,0,1,2},
		{ 5,4,3,0,1,2,5,4,3},
		{ 0,1,2,5,4,3,0,1,2},
		{ 5,4,3,0,1,2,5,4,3},
		{ 10,10,10,5,4,3,10,10,10},
	};

	/**
	 * Same shape and values as Ordre, stored as the third 54-byte plane.
	 */
	public static final byte Rotat[][] = {
		{ 10,10,10,0,1,2,10,10,10},
		{ 0,1,2,5,4,3,0,1,2},
		{ 5,4,3,0,1,2,5,4,3},
		{ 0,1,2,5,4,3,0,1,2},
		{ 5,4,3,0,1,2,5,4,3},
		{ 10,10,10,5,4,3,10,10,10},
	};
}
