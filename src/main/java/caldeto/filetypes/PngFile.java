package caldeto.filetypes;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.aspectj.lang.SoftException;

/**
 * A PNG picture, made from a CPS picture in the colours of a palette.
 * 
 */
public class PngFile implements FileImplementation {

	/** Name of the file. */
	private final String filename;

	/** The picture. */
	private BufferedImage image;

	/**
	 * Creates the PNG of a CPS picture in the CPS's own palette.
	 * 
	 * @param filename
	 *            name of the PNG file
	 * @param cps
	 *            CPS picture, which must hold a palette
	 */
	public PngFile(final String filename, final CpsFile cps) {
		this.filename = filename;

		// Without a palette of its own, the CPS needs the constructor that takes a palette file.
		if (cps.getPalette().length == 0)
			throw new IllegalArgumentException(cps + ": a palette file must be given after the destination file");

		// The palette must hold at least 768 bytes, since toImage reads that many.
		image = toImage(cps.getPixels(), cps.getPalette());
	}

	/**
	 * Creates the PNG of a CPS picture in the colours of a palette file.
	 * 
	 * @param filename
	 *            name of the PNG file
	 * @param cps
	 *            CPS picture
	 * @param params
	 *            name of the palette file (768 bytes of 6-bit R, G and B)
	 * @throws IOException
	 *             when the palette file is missing or cannot be read
	 */
	public PngFile(final String filename, final CpsFile cps, final String[] params) throws IOException {
		this.filename = filename;

		// Only params[0] is used, and the stream is closed even when reading fails.
		try (final InputStream in = new FileInputStream(params[0])) {
			// The file must hold at least 768 bytes; any more are ignored.
			image = toImage(cps.getPixels(), in.readAllBytes());
		}
	}

	/**
	 * Makes a 320x200 picture of palette indexes in the colours of a palette.
	 * 
	 * @param pixels
	 *            palette index of each pixel, row by row
	 * @param palette
	 *            6-bit R, G and B of each colour
	 * @return the picture
	 */
	private static BufferedImage toImage(final byte[] pixels, final byte[] palette) {
		// 256 colours of 3 bytes each.
		final byte[] colours = new byte[768];

		for (int i = 0; i < colours.length; i++) {
			// Widens 6 bits to 8.
			final int value = palette[i] & 0xFF;
			// Copies the top bits into the bottom so that 63 becomes 255 and 0 stays 0; 32 becomes
			// 130 (0x82).
			colours[i] = (byte) (value << 2 | value >> 4);
		}

		// 8-bit indexes into 256 colours of interleaved R, G and B, with no alpha.
		final BufferedImage picture = new BufferedImage(320, 200, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 256, colours, 0, false));
		// The picture is always 320x200, so pixels must hold at least 64000 bytes.
		picture.getRaster().setDataElements(0, 0, 320, 200, pixels);

		return picture;
	}

	/**
	 * Reads the picture from the PNG file.
	 */
	@Override
	public void readFromFile() {
		try {
			image = ImageIO.read(new File(filename));
		}

		catch (final IOException e) {
			throw new SoftException(e);
		}
	}

	/**
	 * Saves the picture to the PNG file.
	 */
	@Override
	public void saveToFile() {
		try {
			ImageIO.write(image, "png", new File(filename));
		}

		catch (final IOException e) {
			throw new SoftException(e);
		}
	}

	/**
	 * Describes the file.
	 * 
	 * @return name and size of the file
	 */
	@Override
	public String toString() {
		return filename + ": PNG picture, " + image.getWidth() + "x" + image.getHeight();
	}
}
