package com.elrovo.housebot.softwareremote.Network;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream for reading data in little endian format. It pairs with LEDataOutputStream.
 */
public final class LEDataInputStream
   {
   /**
    * This is actually the inner object that does all the work.
    */
   protected final DataInputStream dis;

   /**
    * Work area for the bytes of one number. Reads must be serialized, as IPThread's reader thread
    * does.
    */
   protected final byte work[];

   /**
    * Constructs a new input stream in little endian format reading from in.
    */
   public LEDataInputStream(final InputStream in)
   {
   dis = new DataInputStream(in);
   work = new byte[8];
   }

/**
* Closes this stream and the wrapped input stream.
*/
  public final void close() throws IOException
     {
     this.dis.close();
     }

/**
* Reads len bytes into data at offset, blocking until all of them have come.
*/
  public final void readFully( final byte [ ] data, final int offset, final int len ) throws IOException
     {
     this.dis.readFully( data, offset, len );
     }

/**
* Reads a little-endian int: first the low byte, then the higher ones.
*/
  public final int readInt() throws IOException
     {
     this.dis.readFully( work, 0, 4 );
     return ( work[3] ) << 24 | ( work[2] & 0xff ) << 16 | ( work[1] & 0xff ) << 8 | ( work[0] & 0xff );
     }

/**
* Reads a little-endian short: first the low byte, then the high byte.
*/
  public final short readShort() throws IOException
     {
     this.dis.readFully( work, 0, 2 );
     return (short) ( ( work[1] & 0xff ) << 8 | ( work[0] & 0xff ) );
     }
   }
