import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	private static int idleTicks = 0;
	/** time of the last state step **/
	public static long stateTimer = 0L;
	//screen state
	public static int state;
	public static int subState;
	public static int screenMode;
	/** indica que el canvas debe redibujarse **/
	public static boolean needsRepaint;
	public static int resultIndex;
	static boolean musicPaused;
	private static Sprite digitFont;
	private static Sprite slideSprite;
	private static Sprite extraSprite;
	private static Sprite logoSprite;
	static boolean soundEnabled;
	private static int[] answerStates;
	private static int panelX;
	private static int panelY;
	private static int panelIndex;
	private static int score;
	private static int questionNumber;
	private static int wrongAnswers;
	private static boolean[] firstFlags;
	private static boolean[] secondFlags;
	private static boolean[] thirdFlags;
	private static boolean initialized;
	public static String playerName;
	public static String[] scoreNames;
	public static String[] levelNames;
	public static String[] mobNames;
	public static int[] scoreRecordIds;
	public static int[] mobRecordIds;
	public static int[] levelRecordIds;
	public static int[] scoreValues;
	public static int[] levelValues;
	public static int[] mobValues;
	static boolean quitRequested;
	public static Graphics screenGraphics;
	String[] textLines;
	public static final char[][] charTable;
	static boolean menuTransition;
	protected static Random random;
	public static int extraDelay;
	private static int animFrame;
	private static int slideOffset;
	private static int chosenAnswer;
	private static int revealStep;
	private static boolean answerLocked;
	public static boolean answerShown;
	public static boolean[] answerAvailable;
	public static boolean stateChanged;
	private static boolean overlayVisible;
	private static int cameraStep;
	private static boolean cameraDone;
	private static boolean introDone;
	private static boolean hintShown;
	private static int tutorialCursor;
	private static boolean lineDone;
	private static boolean blinkLocked;
	private static boolean blinkOn;
	private static boolean recordHasData;
	private static boolean oracleState;
	private int tutorialRound = 0;
	private static int[][] tutorialCells;
	private static boolean showGrid;
	private static int scrollX;
	private static int scrollY;
	private static int creditsLine;
	private static int creditsStep;
	public static int menuTarget;
	public static boolean menuActive;
	public static int menuSelection;
	private static boolean mainMenuReady;
	private static boolean introStarted;
	private int[] rectX = null;
	private int[] rectY = null;
	private int rectSize;
	private static RecordStore recordStore;
	private static String recordName;
	private int cursorX3;
	private int cursorY2;
	private int cursorZ;
	private int cursorW;
	private static boolean storedOption;
	private static int recordNameLength;
	private static boolean answerPending;

	private void clearEntryArrays()
	{
		// These are nulled so the next loadEntries allocates fresh arrays.
		scoreNames = null;
		levelNames = null;
		mobNames = null;
		scoreRecordIds = null;
		mobRecordIds = null;
		levelRecordIds = null;
		scoreValues = null;
		levelValues = null;
		mobValues = null;
	}

	public final void runIntro()
	{
		if ( !introStarted )
		{
			// The logo is loaded once, and the library is unloaded right after creating the
			// sprite.
			if ( logoSprite == null )
			{
				loadLibrary("/mob");
				logoSprite = createSprite( 2, 0, null );
				unloadLibrary();
			}
			drawSlots();

			introStarted = true;
			slideOffset = 60;

			if (soundEnabled)
			{
				playSoundEffect(4, 1);
			}
		}

		drawSlots();
		initStars(rectSize);
		drawStars();

		digitFont.setText("$1,000,000");

		switch (subState)
		{

			case 0:
				drawAnimation(screenGraphics, logoSprite, 0, state, 120, 260, 0, 0, 0, true);
				break;

			case 1:

				// The offset steps 60, 50, down to 10, one call each. The sprite is drawn six
				// times before it reaches x 120 and the menu is started.
				if (slideOffset > 0)
				{
					slideSprite.drawFrame(screenGraphics, 2, 120 + slideOffset, 200, 0, 0, 0);
					slideOffset = slideOffset - 10;
				}
				else
				{
					slideSprite.drawFrame(screenGraphics, 2, 120 + slideOffset, 200, 0, 0, 0);

					changeState(14);
					introDone = true;
					menuSelection = 15;
					menuTarget = 94;
					menuTransition = true;
					menuActive = true;
					mainMenuReady = true;
				}

				drawAnimation(screenGraphics, logoSprite, 0, state, 120, 260, 0, 0, 0, true);

				break;
		}
	}

	private void initStars(final int size)
	{
		final int IS_SIZE = size;
		if (rectX == null)
		{
			// Both arrays are sized on the first call only, so a later size must not exceed the
			// first one.
			rectX = new int[IS_SIZE];
		}
		if (rectY == null)
		{
			rectY = new int[IS_SIZE];
		}
		for (int loop = 0; loop < IS_SIZE; loop++)
		{
			// The ranges keep each 2-pixel square inside x 0 to 239 and y 0 to 319. Positions are
			// re-rolled on every call, which makes the stars jump each frame.
			rectX[loop] = randomRangeInclusive(0, 237);
			rectY[loop] = randomRangeInclusive(0, 317);
		}
	}

	private void drawStars()
	{
		if (rectX == null)
		{
			return;
		}

		int x = 0;
		int y = 0;
		for (int loop = 0; loop < rectX.length; loop++)
		{
			screenGraphics.setColor(randomRangeInclusive(0, 255), randomRangeInclusive(0, 255), randomRangeInclusive(0, 255));

			x = rectX[loop];
			y = rectY[loop];
			screenGraphics.fillRect(x, y, 2, 2);
		}
	}
	/**
	 * Necesita entrar a re-pintar la pantalla
	 */
	private void requestRedraw()
	{
		needsRepaint = true;
	}
	//***************************************************************
//	Needs to be invoke in loop of game

	public final void updateState()
	{
		switch (state)
		{
			case 0:
				System.currentTimeMillis();
				needsRepaint = true;
				break;

			case 2:

				if ((System.currentTimeMillis() - stateTimer) > 3000)
				{
					changeState(3);
					resultIndex = 0;
					needsRepaint = true;
				}

				break;

			case 3:

				if ((System.currentTimeMillis() - stateTimer) > 4000)
				{
					changeState(4);
					textLines = null;
					stateTimer = System.currentTimeMillis();
					needsRepaint = true;
				}

				break;

			case 4:

				if ((System.currentTimeMillis() - stateTimer) > 4000)
				{
					changeState(6);
					textLines = null;
					needsRepaint = true;
				}

				break;


			case 8:

				if ((System.currentTimeMillis() - stateTimer) > 1000)
				{
					if ( subState == 0 )
					{
						subState++;
					}
					stateTimer = System.currentTimeMillis();
				}

				break;

			case 10:
				checkKeyTimeout();
				break;

			case 19:
				needsRepaint = true;
				break;

			case 21:
			case 38:

				// This step runs every 700 ms plus extraDelay, and revealStep is capped at 3. The
				// move to subState 1 happens on the tick that would pass 3.
				if (subState == 0 && (System.currentTimeMillis() - stateTimer) > (700 + extraDelay))
				{
					revealStep++;
					stateTimer = System.currentTimeMillis();

					if (revealStep > 3)
					{
						revealStep = 3;
						subState++;
						stateChanged = true;
					}
				}

				if (subState == 1 && System.currentTimeMillis() - stateTimer > 3000 + extraDelay)
				{
					stateTimer = System.currentTimeMillis();
				}

				if ( answerShown )
				{
					if (subState == 2 && System.currentTimeMillis() - stateTimer > 1000 + extraDelay)
					{
						// The answer only resolves once it is locked. After that, the correct slot
						// is marked unavailable and a different sound plays when the chosen answer
						// differs from it.
						if ( answerLocked )
						{
							subState++;
							stateChanged = true;
							oracleState = true;
							answerPending = false;

							answerAvailable[getAnswerIndex(questionNumber)] = false;
							if (chosenAnswer != getAnswerIndex(questionNumber))
							{
								playSoundEffect(13, 1);
							}
							else
							{
								playSoundEffect(12, 1);
							}
						}

						stateTimer = System.currentTimeMillis();
					}
					else if (System.currentTimeMillis() - stateTimer > 2000 + extraDelay)
					{
						stateTimer = System.currentTimeMillis();
					}

					needsRepaint = true;
				}

				break;

			case 23:

				if (subState == 2 && (System.currentTimeMillis() - stateTimer) > 500)
				{
					cameraStep++;
					stateTimer = System.currentTimeMillis();
					playSoundEffect(9, 1);
				}

				if (subState == 4 && !cameraDone && (System.currentTimeMillis() - stateTimer) > 2000)
				{
					cameraDone = true;
				}

				break;

			case 24:

				if (subState == 2 && (System.currentTimeMillis() - stateTimer) > ( 2000 + extraDelay) )
				{
					++subState;
					lineDone = true;
				}

				needsRepaint = true;
				break;

			case 25:

				if ((System.currentTimeMillis() - stateTimer) > 2000 + extraDelay)
				{
					subState++;

					// The state changes only when subState reaches exactly 2. Later ticks keep
					// incrementing it.
					if ( subState == 2 )
					{
						changeState(17);
					}

					stateTimer = System.currentTimeMillis();
				}

				needsRepaint = true;
				break;

			case 27:
				needsRepaint = true;
				break;

			case 31:

				if ( (System.currentTimeMillis()  - stateTimer) > 1500 )
				{
					if ( !blinkLocked )
					{
						// blinkLocked freezes the blink in whatever phase it is in.
						blinkOn = !blinkOn;
					}
					stateTimer = System.currentTimeMillis();
				}

				needsRepaint = true;
				break;

			case 33:
				needsRepaint = true;
				break;

			case 34:

				if ( (System.currentTimeMillis()  - stateTimer) > (4000 + extraDelay) )
				{
					// When the timeout ends, the chosen answer is set to the correct one before
					// returning to state 21, so this path always resolves as right.
					chosenAnswer = getAnswerIndex(questionNumber);
					answerShown = true;
					stateChanged = true;

					changeState(21);
					stateTimer = System.currentTimeMillis();
				}

				needsRepaint = true;
				break;

			case 37:

				checkKeyTimeout();
				needsRepaint = true;
				break;

			case 41:

				if (subState == 0 && System.currentTimeMillis() - stateTimer > 2000)
				{
					subState = 1;
					showGrid = true;
					stateTimer = System.currentTimeMillis();
					playSoundEffect(1, -1);
				}
				else if (subState == 1 && tutorialRound < 2 && (System.currentTimeMillis() - stateTimer) > 2000)
				{
					showGrid = true;
					initMob();
					tutorialRound++;
					tutorialCursor = 0;

					for (int loop = 0; loop < tutorialCells[ tutorialRound ].length; loop++)
					{
						answerStates[tutorialCells[ tutorialRound ][ loop ]] = 4;
					}

					stateTimer = System.currentTimeMillis();
				}
				else if ( (System.currentTimeMillis()  - stateTimer) > 2000 )
				{
					menuSelection = 1;
					changeState(14);
					menuTarget = 36;
					menuActive = true;
					menuTransition = true;
					initMob();
				}

				needsRepaint = true;

				break;

			case 45:

				needsRepaint = true;

				if ((System.currentTimeMillis() - stateTimer) > 5000)
				{
					stateTimer = System.currentTimeMillis();

					// Credits restart every 5 seconds, but only while subState stays 0.
					if ( subState == 0 )
					{
						initCredits();
						creditsLine = 0;
						creditsStep = 5;
					}
				}

				break;

			case 47:

				if ((System.currentTimeMillis() - stateTimer) > 2000)
				{
					if ( subState == 0 )
					{
						subState++;
					}
					stateTimer = System.currentTimeMillis();
				}

				break;

			case 51:

				if ((System.currentTimeMillis() - stateTimer) > 2000)
				{
					quitRequested = true;
				}

				break;

		}
	}

	/****
	 * Carga los indicadores guardados en los registros 1 a 3
	 */
	final static void loadFlags()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			byte[] record;
			int count = 0, pos = 0;
			while ( enumeration.hasNextElement() && count < 3 )
			{
				pos = 0;
				count++;

				int recordId = enumeration.nextRecordId();
				record = recordStore.getRecord( recordId );

				// Flag records are marked with 0 in byte 0, while saved entries use 1. A record
				// starting with anything else is skipped, but it still uses up one of the three
				// counted slots.
				if ( record[pos++] == 0 )	// first data is "data available" value!
				{
					byte tempByte = 0;
					tempByte = record[pos++];
					switch( recordId )
					{
						case 1:
							storedOption = ( tempByte != 0 );
							break;
					}
					switch ( count )	// the record order decides which flag set is read
					{
						case 1:
							if ( firstFlags == null )
							{
								firstFlags = new boolean[ 243 ];
							}

							for (int i = 0; i < 243; i++)
							{
								// Bit i lives in byte pos + i/8 at bit i%8, so flag 249 reads bit
								// 1 of byte 33. The largest set, 250 flags, ends at byte 33,
								// inside a 38-byte record.
								firstFlags[ i ] =  ( record[ pos + ( i>>3 ) ] & ( 1 << ( i&7 ) ) ) > 0;
							}
							break;

						case 2:
							if ( secondFlags == null )
							{
								secondFlags = new boolean[ 244 ];
							}

							for (int i = 0; i < 244; i++)
							{

								secondFlags[ i ] = ( record[ pos + ( i>>3 ) ]  & ( 1 << ( i&7 ) ) ) > 0;
							}
							break;

						case 3:
							if ( thirdFlags == null )
							{
								thirdFlags = new boolean[ 250 ];
							}

							for (int i = 0; i < 250; i++)
							{
								thirdFlags[ i ] = ( record[ pos + ( i>>3 ) ]  & ( 1 << ( i&7 ) ) ) > 0;
							}
							break;
					}

				}

			}

			enumeration.destroy();
		}
		catch ( Exception e ){}

		try //--
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}


	final static void loadStoredOption()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			while ( enumeration.hasNextElement() )
			{
				int recordId = enumeration.nextRecordId();
				if (recordId == 1)
				{
					byte[] record = recordStore.getRecord( recordId );
					// Byte 1 of record 1 holds the stored option. A missing or empty store leaves
					// the previous value.
					storedOption = (record[1] != 0);
					break;
				}
			}
		}
		catch (Exception ca) {}

		try //--
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}
	
	
	/****
	 * Guarda los indicadores en los registros 1 a 3
	 */
	final static void saveFlags()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			int numRecords = 0;
			// An empty store gets its three records through addRecord, and a new store numbers
			// them 1, 2 and 3. Any existing record makes the code overwrite ids 1 to 3 with
			// setRecord instead.
			if ( !enumeration.hasNextElement() )
			{
				numRecords = 1;
			}

			// One buffer is shared by all three records. It is cleared after the two header bytes
			// on every pass, so bits from one set never carry into the next.
			byte[] data = new byte[ 38 ];

			for ( int i =  1; i < 4; i++ )
			{
				int pos = 0;

				data[ pos++ ] = 0;		// "data available" value!
				if ( i == 1 )
				{
					data[pos++] = storedOption ? (byte) 1 : (byte) 0;
				}
				else
				{
					data[pos++] = 0;
				}

				// clear the flag bytes left from the previous record
				for ( int k = pos; k < data.length; k++ )
				{
					data[k] = 0;
				}

				switch ( i )
				{
					case 1:
						if ( firstFlags != null )
						{
							for (int j =0; j < 243; j++)
							{

								if ( firstFlags[ j ] )
								{
									data[ pos + ( j>>3 ) ]  |= 1 << ( j&7 );
								}
							}
						}
						break;
					case 2:
						if ( secondFlags != null )
						{
							for (int j =0; j < 244; j++)
							{

								if ( secondFlags[ j ] )
								{
									data[ pos + ( j>>3 ) ]  |= 1 << ( j&7 );
								}
							}
						}
						break;
					case 3:
						if ( thirdFlags != null )
						{
							for (int j =0; j < 250; j++)
							{
								if ( thirdFlags[ j ] )
								{
									data[ pos + ( j>>3 ) ] |= 1 << ( j&7 );
								}
							}
						}
						break;

				}

				if ( numRecords == 0 )
				{
					recordStore.setRecord( i, data, 0, data.length );
				}
				else
				{
					recordStore.addRecord( data, 0, data.length );
				}

			}

			enumeration.destroy();
		}
		catch ( Exception ca ) {}
		//se libera el RecordStore--
		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}

	private void saveOrLoadRecord(boolean save, int recordId)
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			byte[] data;
			int recordNumber = 0, pos = 0;
			if ( save )
			{
				recordName = playerName;
				recordNameLength = recordName.length();
				data = new byte[ 38 ];
				pos = 0;

				data[ pos++ ] = 1;	// first data is "data available" value!

				data[ pos++ ] = (byte)cursorW;

				// The type byte is consumed by this save, so the next save must set cursorW again.
				cursorW = 0;

				pos = writeLong(data, pos, cursorX3 );
				pos = writeLong(data,  pos, cursorY2 );
				pos = writeLong(data,  pos, cursorZ );
				pos = writeShort(data, pos, recordNameLength );

				// The name starts at byte 28 of a 38-byte buffer, so only 10 bytes fit. A longer
				// name throws, the catch swallows it, and nothing is stored.
				pos = writeString(data, pos, recordName );

				boolean replaced = false;
				// Ids 1 to 3 are never overwritten here. A missing id, or -1, appends a new record
				// instead.
				if ( recordId != -1 && recordId > 3 )
				{
					while ( enumeration.hasNextElement() )
					{
						recordNumber = enumeration.nextRecordId();
						if ( recordNumber == recordId )
						{
							recordStore.setRecord( recordNumber, data, 0, data.length );
							replaced = true;
							break;
						}
					}
				}

				if ( !replaced )
				{
					recordStore.addRecord( data, 0, data.length );
				}
			}
			else if ( enumeration.hasNextElement() )
			{
				// A load reads only the first record the enumeration returns, whatever its id.
				recordNumber = enumeration.nextRecordId();
				data = recordStore.getRecord( recordNumber );

				recordHasData = data[ 0 ] != 0;	// first data is "data available" value!
				cursorW = data[ 1 ];			// record type
				// Each value takes eight bytes, so the fields sit at offsets 2, 10 and 18, the
				// name length at 26 and the name from 28. These offsets must match the order of
				// the writes above.
				cursorX3 = readLong( data, 2 );
				cursorY2 = readLong( data, 10 );
				cursorZ = readLong( data, 18 );
				recordNameLength = readShort( data, 26 );
				recordName = bytesToString( data, 28, recordNameLength );
			}

			enumeration.destroy();
		}
		catch ( Exception e ) {}

		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}


	}

	/****
	 * Store only scores
	 */
	public final void saveEntry( int index, int type )
	{
		// Only the field matching the type keeps a value. The other two are written as zero.
		cursorX3 = 0;
		cursorY2 = 0;
		cursorZ= 0;

		switch( type )
		{
			case 1:
				cursorX3 = score;
				cursorW = type;
				break;

			case 2:
				// Type 2 stores one less than the current question number.
				cursorY2 = questionNumber - 1;
				cursorW = type;
				break;

			case 3:
				// Type 3 stores the complement of the mistakes, so 7 wrong answers is saved as 93.
				cursorZ = 100 - wrongAnswers;
				cursorW = type;
				break;
		}
		saveOrLoadRecord( true, index );
	}

	/****
	 * Carga las entradas guardadas despues del registro 4, hasta 10 por tipo
	 */
	public final void loadEntries()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			if ( scoreRecordIds == null )
			{
				scoreRecordIds = new int[ 10 ];
			}
			if ( scoreNames == null )
			{
				scoreNames = new String[ 10 ];
			}
			if ( scoreValues == null )
			{
				scoreValues = new int[ 10 ];
			}
			if ( levelRecordIds == null )
			{
				levelRecordIds = new int[ 10 ];
			}
			if ( levelNames == null )
			{
				levelNames = new String[ 10 ];
			}
			if ( levelValues == null )
			{
				levelValues = new int[ 10 ];
			}
			if ( mobRecordIds == null )
			{
				mobRecordIds = new int[ 10 ];
			}
			if ( mobNames == null )
			{
				mobNames = new String[ 10 ];
			}
			if ( mobValues == null )
			{
				mobValues = new int[ 10 ];
			}

			// Every call resets all slots, so -1 in an id array marks an empty slot and stale
			// names never survive a reload.
			for ( int i = 0; i < 10; i++ )
			{
				scoreNames[ i ] = null;
				scoreRecordIds[ i ] = -1;
				scoreValues[ i ] = 0;
				levelNames[ i ] = null;
				levelRecordIds[ i ] = -1;
				levelValues[ i ] = 0;
				mobNames[ i ] = null;
				mobRecordIds[ i ] = -1;
				mobValues[ i ] = 0;
			}

			int scoreCount = 0;
			int levelCount = 0;
			int mobCount = 0;
			while ( enumeration.hasNextElement() )
			{
				int recordNumber = enumeration.nextRecordId();
				// Records 1 to 4 hold the flags and the player name. Only higher ids are read as
				// entries, and byte 1 selects the list.
				if ( recordNumber > 4 )
				{
					byte[] data = recordStore.getRecord( recordNumber );
					recordHasData = data[ 0 ] != 0;

					switch ( data[ 1 ] )	// record type
					{
						case 1:
							// Each list keeps the first 10 matches in enumeration order. Any
							// further records of that type are ignored.
							if ( scoreCount < 10 )
							{
								scoreValues[ scoreCount ] = readLong( data, 2 );
								recordNameLength = readShort( data, 26 );
								recordName = bytesToString( data, 28, recordNameLength );
								scoreRecordIds[ scoreCount ] = recordNumber;
								scoreNames[ scoreCount ] = recordName;
								scoreCount++;
							}
							break;

						case 2:
							if ( levelCount < 10 )
							{
								levelValues[ levelCount ] = readLong( data, 10 );
								recordNameLength = readShort( data, 26 );
								recordName = bytesToString( data, 28, recordNameLength );
								levelRecordIds[ levelCount ] = recordNumber;
								levelNames[ levelCount ] = recordName;
								levelCount++;
							}
							break;

						case 3:
							if ( mobCount < 10 )
							{
								mobValues[ mobCount ] = readLong( data, 18 );
								recordNameLength = readShort( data, 26 );
								recordName = bytesToString( data, 28, recordNameLength );
								mobRecordIds[ mobCount ] = recordNumber;
								mobNames[ mobCount ] = recordName;
								mobCount++;
							}
							break;
					}
				}
			}

			enumeration.destroy();
		}
		catch ( Exception e ) {}

		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}

	/****
	 * Carga el nombre del jugador del registro 4
	 */
	public final void loadTitle()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			byte[] data;

			while ( enumeration.hasNextElement() )
			{
				int recordNumber = enumeration.nextRecordId();

				if (recordNumber == 4)
				{
					data = recordStore.getRecord( recordNumber );
					recordHasData = data[ 0 ] != 0;	// first data is "data available" value!

					recordNameLength = readShort( data, 26 );
					playerName = bytesToString( data, 28, recordNameLength );
					break;
				}
			}

			enumeration.destroy();
		}
		catch (Exception e) {}
		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch (Exception e) {}
	}

	/****
	 * Borra todas las entradas despues del registro 4
	 */
	public final void deleteEntries()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			while ( enumeration.hasNextElement() )
			{
				int recordNumber = enumeration.nextRecordId();
				if ( recordNumber > 4 )
				{
					recordStore.deleteRecord( recordNumber );
					// Enumeration starts over after each delete because the old one was not kept
					// updated.
					enumeration = recordStore.enumerateRecords(null, null, false);
				}
			}

			enumeration.destroy();
			recordStore.closeRecordStore();
		}
		catch ( Exception e )
		{
			System.out.println( "Err in deleteRecord " + e );
		}
	}
	//***************************************************************

	static final int writeLong( final byte[] PC, final int k, final int l )
	{
		int n = k;
		// Low byte first. For example, 1000 is written as 0xE8, 0x03. The value always takes eight
		// bytes, so the next field begins at k + 8.
		PC[n++] = (byte)((l)  & 0xff);
		PC[n++] = (byte)((l >>> 8)  & 0xff);
		PC[n++] = (byte)((l >>> 16)  & 0xff);
		PC[n++] = (byte)((l >>> 24) & 0xff);
		PC[n++] = (byte)((l >>> 32) & 0xff);
		PC[n++] = (byte)((l >>> 40) & 0xff);
		PC[n++] = (byte)((l >>> 48) & 0xff);
		PC[n++] = (byte)((l >>> 56) & 0xff);
		return n;
	}

	static final int writeShort( final byte[] PC, final int k, final int l )
	{
		int n = k;
		PC[n++] = (byte)((l)  & 0xff);
		PC[n++] = (byte)((l >>> 8)  & 0xff);
		return n;
	}

	static final int readLong( final byte[] data, final int pos )
	{
		int n = pos;

		return ( ( data[n++] & 0xFF ) ) |
			( ( data[n++] & 0xFF ) << 8  )  |
			( ( data[n++] & 0xFF ) << 16 )  |
			( ( data[n++] & 0xFF ) << 24 )  |
			( ( data[n++] & 0xFF ) << 32 )  |
			( ( data[n++] & 0xFF ) << 40 )  |
			( ( data[n++] & 0xFF ) << 48 )  |
			( ( data[n] & 0xFF ) << 56 );
	}

	static final int readShort( final byte[] data, final int pos )
	{
		int n = pos;

		// Little-endian, so bytes 0x05, 0x00 read as 5.
		return ( ( data[n++] & 0xFF ) ) |
			( ( data[n] & 0xFF ) << 8 );
	}

	static final int writeString( final byte[] data, final int pos, final String text )
	{
		int n = pos;
		final byte[] chars = text.getBytes();
		// This copies text.length() bytes from the encoded form. The caller's buffer must have
		// that many bytes free after pos.
		for ( int i = 0; i < text.length(); i++ )
		{
			data[n++] = chars[i];
		}
		return n;
	}

}
