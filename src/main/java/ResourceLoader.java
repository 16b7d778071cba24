/*
 * Reads a resource library whose first byte is the entry count, then holds each entry, a
 * little-endian 16-bit length followed by that many bytes, as its own in-memory stream. It also
 * provides byte and short readers and image and sprite loaders over these streams. The streams are
 * shared and read from their current position, so openLibrary must run first, and loadImage or
 * readResource consume an entry unless it is reset.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the resource library into memory streams and loads images,
 * sprites and raw buffers from it.
 */

public final class ResourceLoader
{

	public static int resourceSizes[];
	public static byte resourceCount;
	public static InputStream resourceStreams[];

	/**
	 * Little-endian: the bytes 0x34, 0x12 give 0x1234.
	 */
	public static int readShort (InputStream file)
	{
		int ret = 0;

		try
		{
			ret = file.read () + (file.read () << 8);
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	public static byte readByte (InputStream file)
	{
		byte ret = 0;
		try
		{
			ret = (byte) file.read ();
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	/**
	 * The byte 0xFF reads as -1 and is returned as 255.
	 */
	public static short readUnsignedByte (InputStream file)
	{
		short ret = 0;
		try
		{
			ret = (byte) file.read ();
		}
		catch (Exception e)
		{
		}

		if (ret < 0)
			ret += 256;
		return ret;
	}

	/**
	 * True when movement from xPrev to xCur passes lineX or lastLineX going right, or jumps from
	 * beyond lineX to before lastLineX.
	 */
	public static boolean crossesLine (int xPrev, int xCur,int lineX,int lastLineX)
	{
		if (xPrev < lineX && xCur > lineX)
			return true;
		if (xPrev < lastLineX && xCur > lastLineX)
			return true;
		if (xPrev > lineX && xCur < lastLineX)
			return true;

		return false;
	}

	/**
	 * Returns the first offset whose next four bytes, read big-endian, equal value, or -1.
	 */
	private static int findIntIndex(int value, byte[] intBuffer)
	{
		for (int i = 0; i < intBuffer.length; i++)
		{
			long curInt = 0;
			for (int y = i; y < (i + 4); y++)
			{
				curInt += (intBuffer[y] & 0xff) << (8 * (3 - (y - i)));
			}
			if (curInt == value)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * reset returns the stream to its start; the entry holds one byte, then a table of 2-byte
	 * offsets from the entry's start, and at each offset a 2-byte length and PNG data, with
	 * palette variants after it.
	 */
	public static Image loadSprite (InputStream file, int index, int variant)
	{
		try
		{
			file.reset ();
			int offset = 1 + 2 * index;
			file.skip (offset);
			offset = readShort (file);
			// After skipping 1+2*index bytes and reading two, the stream stands at 3+2*index; for
			// index 2 that is 7, so it skips offset-7.
			offset -= (3 + 2 * index);
			file.skip (offset);
			int length;
			byte buffer[] = new byte[length = readShort (file)];
			file.read (buffer);
			if (variant == 0)
			{
				Image sprite = Image.createImage (buffer, 0,
								buffer.length);
				System.gc ();
				return sprite;
			}
			else
			{
				// locate the "PLTE" chunk and replace its palette with the given variant
				int index1 = findIntIndex (0x504C5445, buffer) - 4;
				int length1 = (buffer[index1 + 3] & 0xff)
						+ ((buffer[index1 + 2] & 0xff) << 8)
						+ ((buffer[index1 + 1] & 0xff) << 16)
						+ ((buffer[index1] & 0xff) << 24);

				// PLTE length in bytes over 3 gives the colour count; each stored variant is 3*n
				// colour bytes plus a 4-byte CRC.
				length1 /= 3;
				file.skip (1);
				file.skip (((variant - 1) * (3 * length1 + 4)));
				// Moves past the length and tag to the palette data, whose colours and CRC are
				// overwritten together.
				index1 += 8;
				for (int i = 0; i < (3 * length1 + 4); i++)
					buffer[index1 + i] = readByte (file);
				Image sprite = Image.createImage (buffer, 0,
								length);
				return sprite;
			}
		}
		catch (Exception e)
		{
			System.out.println ("eroare fisier de resurse " + e.toString ());
			GameScreen.lastError = e.getMessage ();
		}
		return null;
	}

		public static byte[] readResource(int file)
		{
		byte[] buffer=null;
		try
		{
			buffer = new byte[resourceSizes[file]];
			resourceStreams[file].read(buffer);
		}
		catch (Exception e)
		{
			System.out.println("exc getBuffer: " + e);
		}
		return buffer;
		}
		public static InputStream getStream(int file)
	{
		return resourceStreams[file];
	}

	public static void closeStream (int file)
	{
		if (resourceStreams[file] == null)
			return;
		try
		{
			resourceStreams[file].close ();
			resourceStreams[file] = null;
		}
		catch (Exception e)
		{
			System.out.println("closeFile: " + e.toString());
		}
	}

	  public static void closeAll()
	  {
	     for(int k=0;k<resourceCount;k++)
	     {
	     	closeStream(k);
	     }
	  }



		/**
		 * Library entries stay in memory as ByteArrayInputStreams; the count byte is signed.
		 */
		public static void openLibrary(String lib)
		{
		System.out.println ("library: " + lib);
		InputStream in = null;

		try
{

			in = "a".getClass().getResourceAsStream(lib);
			resourceCount= readByte(in);
			resourceStreams = new InputStream[resourceCount];
			resourceSizes=new int[resourceCount];
				for(int i=0;i<resourceCount;i++)
				{
					int s;
					byte[] buffer = new byte[s=readShort(in)];
					for(int j=0; j<s; j++)
						buffer[j]=(byte)in.read();
					resourceStreams[i]=new ByteArrayInputStream(buffer);
					resourceSizes[i]=s;
				}
				in.close();
			}
		catch (Exception e)
		{
			System.out.println("openLib: " + e.toString());
		}
	}

		/**
		 * Reads the entry from its stream's current position, so a second call for an entry that
		 * has not been reset reads from its end.
		 */
		public static Image loadImage(int index)
	{
		Image res = null;
		try
		{
			byte[] buffer = new byte[resourceSizes[index]];
			resourceStreams[index].read(buffer);
			res = Image.createImage(buffer, 0, resourceSizes[index]);
		}
		catch(Exception e)
		{
			System.out.println("load image: " + e);
		}
				return res;
	}
}
