/*
 * Keeps a four-entry table of scores and names in descending order and mirrors it one entry per
 * record, as records 1 to 4 of the "BricksMixscores" store. The constructor loads the table, or
 * writes the default entries when the store is empty. addScore inserts a qualifying score and then
 * rewrites all four records. Each record is an int score followed by a UTF name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores {

    public String[] names = {"AAA", "BBB", "CCC", "DDD"};
    public int[] scores = {0, 0, 0, 0};

    /**
     * Writes the last five digits, zero-padded, into s[0] to s[4]; the first s[0] value is
     * overwritten, so 123456 gives 2,3,4,5,6.
     */
    public static void formatScore(int score, char[] s) {
        s[0] = (char)('0' + score / 100000);

        int i = score % 100000;
        s[0] = (char)('0' + i / 10000);
        i = i % 10000;
        s[1] = (char)('0' + i / 1000);
        i = i % 1000;
        s[2] = (char)('0' + i / 100);
        i = i % 100;
        s[3] = (char)('0' + i / 10);
        i = i % 10;
        s[4] = (char)('0' + i);
    }

    public HighScores() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore( "BricksMixscores", true );
            if( store.getNumRecords() > 0 ) {


                for ( int i = 0; i < names.length; i++) {

                    // Records are numbered from 1, so entry i is read from record i + 1, and all
                    // four must exist once any does.
                    byte[] record = store.getRecord( i + 1 );
                    ByteArrayInputStream bais = new ByteArrayInputStream( record, 0, record.length );
                    DataInputStream iS = new DataInputStream( bais );

                    scores[ i ] = iS.readInt();
                    names[ i ] = iS.readUTF();
                }
            }
            else {
                for ( int i = 0; i < names.length; i++) {

                    // 12 is only the starting capacity; the stream grows for longer names.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream( 12 );
                    DataOutputStream oS = new DataOutputStream( baos );

                    oS.writeInt( scores[i] );
                    oS.writeUTF( names[ i ] );
                    oS.flush();
                    oS.close();

                    byte[] record = baos.toByteArray();
                    store.addRecord( record, 0, record.length );
                }
            }

        } catch ( Exception e ) {

        } finally {
            if( store != null ) {
                try {
                    store.closeRecordStore();
                } catch ( Exception f ) {
                }
            }
        }

    }

    public boolean isHighScore( int score ) {

        for ( int i = 0; i < names.length; i++ ) {
            // Because the table is descending, a score qualifies when it is at least any entry, so
            // a score equal to the lowest one also gets in.
            if( score >= scores[ i ] ) {
                return true;
            }
        }
        return false;

    }

    public void addScore( int score, String name ) {

        // the table is only stored when the score gets a place in it
        if( !isHighScore( score ) ) {
            return;
        }

        for ( int i = 0; i < names.length; i++ ) {
            if( score >= scores[ i ] ) {
                // Moves the lower entries down one place and drops the last, then places the score
                // in the first slot it equals or beats, above any tie.
                for ( int j = names.length - 1; j > i; j-- ) {
                    scores[ j ] = scores[ j - 1 ];
                    names[ j ] = names[ j - 1 ];
                }

                scores[ i ] = score;
                names[ i ] = name;
                break;
            }
        }


        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore( "BricksMixscores", true );

            for ( int i = 0; i < names.length; i++) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream( 12 );
                DataOutputStream oS = new DataOutputStream( baos );

                oS.writeInt( scores[ i ] );
                oS.writeUTF( names[ i ] );
                oS.flush();
                oS.close();

                byte[] record = baos.toByteArray();
                // setRecord needs records 1 to 4 to exist, and the constructor creates them when
                // the store starts empty.
                store.setRecord( i + 1, record, 0, record.length );

            }
        } catch( Exception e ) {
        } finally {

            if( store != null ) {

                try {

                    store.closeRecordStore();

                } catch( Exception e ) {

                }
            }
        }


    }
}
