package caldeto.filetypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.aspectj.lang.SoftException;

/**
 * A CPS picture of Command & Conquer and Red Alert: 320x200 palette indexes,
 * LCW compressed, which may hold its own palette.
 * 
 */
public class CpsFile implements FileImplementation {

	/** Compression method of LCW, also called format 80. */
	private static final short LCW = 4;

	/** Most bytes that one LCW command can copy from the stream. */
	private static final int LONGEST_RUN = 0x3F;

	/** Name of the file. */
	private final String filename;

	/** Palette held by the file, 6-bit R, G and B of each colour; empty when it holds none. */
	private byte[] palette;

	/** Palette index of each pixel, row by row. */
	private byte[] pixels;

	/**
	 * Creates the object for an existing CPS file.
	 * 
	 * @param filename
	 *            name of the file
	 * @throws FileNotFoundException
	 *             when there is no such file
	 */
	public CpsFile(final String filename) throws FileNotFoundException {
		// Only an existing regular file is accepted, so a wrong name fails here rather than on the
		// first read.
		if (!new File(filename).isFile())
			throw new FileNotFoundException(filename);

		this.filename = filename;
	}

	/**
	 * Reads the header, the palette if there is one, and the picture.
	 */
	@Override
	public void readFromFile() {
		try {
			// The whole file is read at once; CPS numbers are little-endian.
			final ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(filename))).order(ByteOrder.LITTLE_ENDIAN);

			// Skips the size of the rest of the file and the compression method.
			in.position(4);
			// The header is a 2-byte size, the 2-byte method, this 4-byte picture size (64000 for
			// 320x200) and the 2-byte palette size.
			pixels = new byte[in.getInt()];
			// A palette size of 0 gives an empty array, which marks a file without a palette.
			palette = new byte[in.getShort()];
			// The palette lies between the header and the LCW stream, so it must be read before
			// decoding.
			in.get(palette);
			decode(in, pixels);
		}

		catch (final IOException e) {
			throw new SoftException(e);
		}
	}

	/**
	 * Saves the picture and palette, as literal runs of LCW.
	 */
	@Override
	public void saveToFile() {
		// Rounds up, as the last run may be short: 64000 pixels make 1016 runs, 1015 of 63 bytes
		// and one of 55.
		final int runs = (pixels.length + LONGEST_RUN - 1) / LONGEST_RUN;
		// Header of 10 bytes, palette, one command byte per run, the pixels and the closing 0x80;
		// 64000 pixels and 768 palette bytes give 65795.
		final ByteBuffer out = ByteBuffer.allocate(10 + palette.length + runs + pixels.length + 1).order(ByteOrder.LITTLE_ENDIAN);

		// The first field counts the bytes after itself, hence capacity minus 2.
		out.putShort((short) (out.capacity() - 2)).putShort(LCW).putInt(pixels.length);
		out.putShort((short) palette.length).put(palette);

		// Each count is 1 to 63, so the commands 0x81 to 0xBF never equal the end marker 0x80.
		for (int i = 0; i < pixels.length; i += LONGEST_RUN) {
			final int count = Math.min(LONGEST_RUN, pixels.length - i);
			out.put((byte) (0x80 | count)).put(pixels, i, count);
		}

		// 0x80 would copy no bytes, and decode takes it as the end of the stream.
		out.put((byte) 0x80);

		try {
			Files.write(Paths.get(filename), out.array());
		}

		catch (final IOException e) {
			throw new SoftException(e);
		}
	}

	/**
	 * Decodes an LCW stream.
	 * 
	 * @param in
	 *            stream, at its first command
	 * @param out
	 *            array to decode into
	 */
	private static void decode(final ByteBuffer in, final byte[] out) {
		// o is the next byte of out to write; only the command 0x80 ends the loop.
		for (int o = 0, command = in.get() & 0xFF; command != 0x80; command = in.get() & 0xFF) {
			if (command >> 6 == 2) {
				// 10cccccc: copy the next cccccc bytes of the stream.
				in.get(out, o, command & LONGEST_RUN);
				o += command & LONGEST_RUN;
			}

			else if (command == 0xFE) {
				// Write the next byte n times.
				final int count = in.getShort() & 0xFFFF;
				// The count comes before the byte to write, and the arguments are read in that
				// order.
				Arrays.fill(out, o, o + count, in.get());
				o += count;
			}

			else {
				// Copy ccc+3 bytes from p bytes back, else n (0xFF) or cccccc+3 bytes from offset p.
				final int count = command < 0x80 ? (command >> 4) + 3 : command == 0xFF ? in.getShort() & 0xFFFF : (command & LONGEST_RUN) + 3;
				// 0cccpppp pppppppp copies from 12 bits back, so 0x10 0x01 copies 4 bytes from 1
				// back; 0xFF reads its count before its offset.
				int from = command < 0x80 ? o - ((command & 0x0F) << 8 | in.get() & 0xFF) : in.getShort() & 0xFFFF;

				// Byte by byte, since a copy may overlap the bytes it writes.
				for (int i = 0; i < count; i++)
					out[o++] = out[from++];
			}
		}
	}

	/**
	 * Gets the palette held by the file.
	 * 
	 * @return 6-bit R, G and B of each colour; empty when the file holds none
	 */
	public byte[] getPalette() {
		// The array itself is returned, so changes to it reach saveToFile.
		return palette;
	}

	/**
	 * Gets the picture.
	 * 
	 * @return palette index of each pixel, row by row
	 */
	public byte[] getPixels() {
		// The array itself is returned, so changes to it reach saveToFile.
		return pixels;
	}

	/**
	 * Describes the file.
	 * 
	 * @return name, size and palette of the file
	 */
	@Override
	public String toString() {
		// palette is set only by readFromFile, which must run first.
		return filename + ": CPS picture, 320x200, " + (palette.length == 0 ? "no palette" : "with its own palette");
	}
}
