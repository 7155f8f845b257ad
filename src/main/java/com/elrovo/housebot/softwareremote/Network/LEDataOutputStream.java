package com.elrovo.housebot.softwareremote.Network;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream for writing data in little endian format.
 */
public final class LEDataOutputStream implements DataOutput
   {
   /**
    * This is actually the inner object that does all the work.
    */
   protected final DataOutputStream dos;
   
   /**
    * Used as a work area for converting primitives to arrays of bytes of for writing.
    * Really a local variable, but keep around to save work.
    */
   protected final byte work[];

   /**
    * Constructs a new output stream in little endian format ready to write to.
    * 
    * @param out the stream the bytes are written to
    */
   public LEDataOutputStream(final OutputStream out)
   {
   // Wraps DataOutputStream. Multi-byte numbers are written low byte first. Single bytes,
   // writeBytes and writeUTF are passed through unchanged.
   dos = new DataOutputStream(out);
   // One 8-byte scratch buffer shared by all writes. Concurrent callers would overwrite each
   // other's bytes, so writes must be serialized. IPThread's semaphore does this.
   work = new byte[8];
   }

/**
* Closes this data output stream. All buffered data is written out to
* the wrapped output stream.
*/
	public final void close() throws IOException
		{
		this.dos.close();
		}

	/**
	* Flush all buffered data to the stream.
	*/
	public void flush() throws IOException
	   {
		this.dos.flush();
		}

/**
* Returns the number of bytes written so far to this data output
* stream. If the number is greater than Integer.MAX_VALUE, then
* the value returned will be Integer.MAX_VALUE.
*/
  public final int size()
     {
     // Counts every byte that passed through the wrapped stream, including the little-endian
     // writes.
     return this.dos.size();
     }

/**
* Appends the byte (lower 8 bits of value) to the output.
*/
  public final synchronized void write( final int value ) throws IOException
     {
     this.dos.write( value );
     }

/**
* Appends all of the bytes from array data to the output.
*/
  public final void write( final byte [ ] data ) throws IOException
   {
   this.dos.write( data, 0, data.length );
   }

/**
* Appends the bytes of data starting from offset to the output.
*/
  public final synchronized void write( final byte [ ] data, final int offset, final int len )
     throws IOException
     {
     this.dos.write( data, offset, len );
     }

/**
* Appends a boolean byte to the output.
*/
  public final void writeBoolean( final boolean value ) throws IOException
     {
     this.dos.writeBoolean( value );
     }

/**
* Appends an 8-bit byte to the output.
*/
  public final void writeByte( final int value ) throws IOException
     {
     this.dos.writeByte( value );
     }

/**
* Appends the 8 bit bytes in the low byte of chars in string s to the outputs,
 * discarding the high 8 bits of chars. The bytes are output
 * from left to right.
 */
  public final void writeBytes( final String s ) throws IOException
     {
     this.dos.writeBytes( s );
     }

/**
* Appends little-endian Unicode char c to the output.
* First the low byte, then the high byte.
*/
  public final void writeChar( final int value ) throws IOException
     {
		work[0] = (byte) (value);
		work[1] = (byte) (value >> 8);
     // Two raw bytes per char. This is not the modified UTF-8 used by writeUTF.
     this.dos.write( work, 0, 2 );
     }

/**
* Writes all of the Unicode chars in the s to the output as bytes
*/
  public final void writeChars( final String s ) throws IOException
   {
   // No length prefix, so the reader must know the char count.
   for( int i=0, max=s.length(); i<max; i++ )
     {
     this.writeChar( s.charAt( i ) );
     }
   }

/**
* Appends a little-endian double to the output.
*/
  public final void writeDouble( final double value ) throws IOException
     {
     // Raw IEEE bits written as a little-endian long.
     this.writeLong( Double.doubleToLongBits( value ) );
     }

/**
* Appends a little-endian float to the output.
*/
  public final void writeFloat( final float value ) throws IOException
     {
     this.writeInt( Float.floatToIntBits( value ) );
     }

/**
* Appends a little-endian int to the output.
*/
  public final void writeInt( final int value ) throws IOException
     {
		// For example, 0x12345678 is written as the bytes 78 56 34 12.
		work[0] = (byte) (value);
		work[1] = (byte) (value >> 8);
		work[2] = (byte) (value >> 16);
		work[3] = (byte) (value >> 24);
     this.dos.write( work, 0, 4 );
     }

/**
* Appends a little-endian long to the output.
*/
  public final void writeLong( final long value ) throws IOException
     {
		work[0] = (byte) (value);
		work[1] = (byte) (value >> 8);
		work[2] = (byte) (value >> 16);
		work[3] = (byte) (value >> 24);
		work[4] = (byte) (value >> 32);
		work[5] = (byte) (value >> 40);
		work[6] = (byte) (value >> 48);
		work[7] = (byte) (value >> 56);
     this.dos.write( work, 0, 8 );
     }

	/**
	 * Appends a little-endian short to the output.
	 * First the low byte, then the high byte.
	 */
	public final void writeShort( final int value ) throws IOException
		{
		work[0] = (byte) (value);
		work[1] = (byte) (value >> 8);
		this.dos.write( work, 0, 2 );
		}
/**
* Writes the String in the modified UTF-8 format of DataOutputStream,
* preceded by its length in bytes.
*/
  public final void writeUTF( final String s ) throws IOException
     {
     // The 2-byte length prefix here comes from DataOutputStream and is big-endian, unlike
     // writeShort.
     this.dos.writeUTF( s );
     }

   }
