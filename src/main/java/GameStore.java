/*
 * Persists settings in record 1 of the "BricksMix" store and one saved game in record 1 of the
 * "Grid" store. The constructor must run first: it creates the default settings record that
 * saveSettings later replaces. Settings are a level byte followed by single bytes for sound,
 * vibration and bonus. A saved game is the grid bytes, then seven score digits, then the level.
 * Every exception is caught and ignored, so a failed read or write leaves the game state as it
 * was.
 */
import javax.microedition.rms.RecordStore;

public class GameStore {
	/**
	 * saveSettings fills only the first four bytes, and the rest stay 0.
	 */
	private final static int RECORD_SIZE = 15;
	
	BrickCanvas game;

	public GameStore( BrickCanvas game ) {
	
		this.game = game;
		
        RecordStore store = null;
            
        try {
        
            store = RecordStore.openRecordStore( "BricksMix", true ); 
            
            // si la tienda no existe o esta vacia entonces creamos los datos
            if( store.getNumRecords() < 1 ) {
                byte[] settingsRecord = new byte[ RECORD_SIZE ];
                int arrPos = 0;
                
                // Defaults in order are level 0, sound on, vibrator on and bonus off, then a fifth
                // byte of 1 that loadSettings does not read; the flags below are set to match.
                settingsRecord[ arrPos++ ] = (byte)0;
                settingsRecord[ arrPos++ ] = (byte)1;

                settingsRecord[ arrPos++ ] = (byte)1;

                
                settingsRecord[ arrPos++ ] = (byte)0;
                
                settingsRecord[ arrPos++ ] = (byte)1;
                
                
                BrickCanvas.soundEnabled = true;
                BrickCanvas.vibratorEnabled = true;
                game.bonusLevelFlag = false;
                
                
                
                // Created as record 1, so the setRecord(1, ...) call in saveSettings has a record
                // to replace.
                store.addRecord( settingsRecord, 0, settingsRecord.length );
            }
            store.closeRecordStore();
            
        } catch ( Exception e ) {

        }
	}
	
	public boolean saveSettings() {
        RecordStore store = null;
		try {
		
			store = RecordStore.openRecordStore( "BricksMix", true );
			
			byte[] data = new byte[ RECORD_SIZE ];
			int arrPos = 0;
			
			
			// The level is cast to a byte, so it round-trips only for values from -128 to 127.
			data[ arrPos++ ] = (byte)game.level;
			
			if( BrickCanvas.soundEnabled )
				data[ arrPos++ ] = (byte)1;
			else
				data[ arrPos++ ] = (byte)0;
			
			if( BrickCanvas.vibratorEnabled )
				data[ arrPos++ ] = (byte)1;
			else
				data[ arrPos++ ] = (byte)0;
			
			if( game.bonusLevelFlag )
				data[ arrPos++ ] = (byte)1;
			else
				data[ arrPos++ ] = (byte)0;
			
			// Returns false on every path, success included.
			store.setRecord( 1, data, 0, data.length );
		
		} catch( Throwable e ) {

		} finally {
		
			if( store != null )
				try {
					store.closeRecordStore();
				} catch( Exception f ) {
				
				}
		}
		
		return false;
	}
	
	public boolean loadSettings() {
        RecordStore store = null;
        
        try {
        
            store = RecordStore.openRecordStore( "BricksMix", true );
            
            byte[] data = new byte[ RECORD_SIZE ];
            
            // With no record the in-memory settings stay as they are; any byte other than 1 reads
            // as off.
            if( store.getNumRecords() >= 1 ) {
            
                store.getRecord( 1, data, 0 );
				
				int arrPos = 0;
				game.level = data[ arrPos++ ];
				
				if( data[ arrPos++ ] == 1 )
					BrickCanvas.soundEnabled = true;
				else
					BrickCanvas.soundEnabled = false;
					
				if( data[ arrPos++ ] == 1 )
					BrickCanvas.vibratorEnabled = true;
				else
					BrickCanvas.vibratorEnabled = false;
					
				if( data[ arrPos++ ] == 1 )
					game.bonusLevelFlag = true;
				else
					game.bonusLevelFlag = false;
                
                store.closeRecordStore();
            } else {
                store.closeRecordStore();
            }
            
        } catch( Exception e ) {

        } 
        
        // Returns true even when reading fails, because every exception is caught above.
        return true;
	}
	
	public boolean saveGrid( int width, int height, byte[][] grid ) {
        RecordStore store = null;
		try {
		
			store = RecordStore.openRecordStore( "Grid", true );
			
			// Holds width*height grid bytes, seven score digits and one level byte, with room to
			// spare; loadGrid sizes its buffer the same way from the board's rows and cols.
			byte[] data = new byte[ (width + 1) * (height + 1) + 10 ];
			int arrPos = 0;

		
			
			// Written with the first index outer, so loadGrid reads it back correctly only when
			// width equals rows and height equals cols.
			for(int i = 0; i < width; i++) {
				for(int j = 0; j < height; j++) {
					data[ arrPos++ ] = grid[i][j];
				}
			}
			
			// score is stored as seven decimal digits, lowest first
			int score = game.score;
			int temp = 0;
			
			// Score 1234567 is stored as 7,6,5,4,3,2,1; digits past the seventh are dropped, so
			// 12345678 reads back as 2345678.
			temp = score % 10;
			data[ arrPos++ ] = (byte)temp;
			temp = (score - temp) / 10;
			
			data[ arrPos++ ] = (byte)(temp % 10);
			temp = (temp - (temp % 10)) / 10;
			
			data[ arrPos++ ] = (byte)(temp % 10);
			temp = (temp - (temp % 10)) / 10;

			data[ arrPos++ ] = (byte)(temp % 10);
			temp = (temp - (temp % 10)) / 10;
			
			data[ arrPos++ ] = (byte)(temp % 10);
			temp = (temp - (temp % 10)) / 10;
			
			data[ arrPos++ ] = (byte)(temp % 10);
			temp = (temp - (temp % 10)) / 10;

			data[ arrPos++ ] = (byte)(temp % 10);
			temp = (temp - (temp % 10)) / 10;
			data[ arrPos++ ] = (byte)game.level;
			

			// The first save adds record 1, and later saves overwrite it.
			if (store.getNumRecords() < 1) store.addRecord( data, 0, data.length );
			else store.setRecord( 1, data, 0, data.length );
		
		} catch( Throwable e ) {

		} finally {
		
			if( store != null )
				try {
					store.closeRecordStore();
				} catch( Exception f ) {
				
				}
		}
		
		return false;
	}
	
	public boolean hasSavedGrid() {
        RecordStore store = null;
		try {
		
			store = RecordStore.openRecordStore( "Grid", true );
			
			// Opening with create set makes an empty store when none exists, so a missing save
			// shows as zero records instead of an exception.
			if (store.getNumRecords() < 1) {
				return false;
			} else {
				return true;
			}
		
		} catch( Exception e ) {

			return false;
			
		} finally {
		
			if( store != null )
				try {
					store.closeRecordStore();
				} catch( Exception f ) {
				}
		}
	}
	
	public boolean loadGrid( byte[][] grid ) {
        RecordStore store = null;
		
		try {
		
			store = RecordStore.openRecordStore( "Grid", true );
			
			// getRecord throws if record 1 is longer than this buffer, and the catch turns that
			// into false.
			byte[] data = new byte[ (game.board.rows + 1 ) * (game.board.cols + 1) + 10 ];
			int arrPos = 0;

			if (store.getNumRecords() < 1) {
				return false;
			}
			
			// get grid
			store.getRecord( 1, data, 0 );
		
			
			for(int i = 0, h = game.board.rows; i < h; i++) {
				for(int j = 0, m = game.board.cols; j < m; j++) {
					grid[i][j] = data[ arrPos++ ];
				}
			}
			
			// load score
			int score = 0;
			// Digits are read lowest first, mirroring saveGrid.
			score += (data[ arrPos++ ]);
			score += (data[ arrPos++ ] * 10);
			score += (data[ arrPos++ ] * 100);
			score += (data[ arrPos++ ] * 1000);
			score += (data[ arrPos++ ] * 10000);
			score += (data[ arrPos++ ] * 100000);
			score += (data[ arrPos++ ] * 1000000);
			
			game.score = score;
			
			game.level = data[ arrPos++ ];
			
			return true;
		
		} catch( Exception e ) {

			return false;
			
		} finally {
		
			if( store != null )
				try {
					store.closeRecordStore();
				} catch( Exception f ) {
				}
		}
	}
}
