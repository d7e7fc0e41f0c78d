package caldeto.utilities.converter;

import static caldeto.strings.ProgramStrings.getText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import caldeto.filetypes.CpsFile;
import caldeto.strings.Utilities_Converter;

/**
 * Tests the jobs of the Converter, run as from the command line.
 * 
 */
public class ConverterTest {

	/** LCW stream that fills the picture with colour 1. */
	private static final int[] FILL = { 0xFE, 0x00, 0xFA, 1, 0x80 };

	/** Palette whose colour 1 is 63, 32, 0, which is FF8200 in 8 bits. */
	private static final byte[] PALETTE = Arrays.copyOf(new byte[] { 0, 0, 0, 63, 32 }, 768);

	/** Folder of the files made by a test. */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Makes a CPS file.
	 * 
	 * @param palette
	 *            palette of the file, empty for none
	 * @param stream
	 *            LCW stream of the picture
	 * @return name of the file
	 */
	private String cps(final byte[] palette, final int... stream) throws IOException {
		// 10 header bytes, then the palette and the stream, as CpsFile.saveToFile lays them out.
		final ByteBuffer out = ByteBuffer.allocate(10 + palette.length + stream.length).order(ByteOrder.LITTLE_ENDIAN);
		// Method 4 is LCW; the picture is always 64000 bytes.
		out.putShort((short) (out.capacity() - 2)).putShort((short) 4).putInt(64000).putShort((short) palette.length).put(palette);

		for (final int b : stream)
			out.put((byte) b);

		// newFile makes a fresh empty file, which this overwrites.
		return Files.write(folder.newFile().toPath(), out.array()).toString();
	}

	/**
	 * Runs the Converter.
	 * 
	 * @param args
	 *            command-line arguments
	 * @return what it printed
	 */
	private static String run(final String... args) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream console = System.out;
		// Captures what Converter prints; the finally restores the console even when main throws.
		System.setOut(new PrintStream(out));

		try {
			Converter.main(args);
		}

		finally {
			System.setOut(console);
		}

		return out.toString();
	}

	/**
	 * A CPS with its own palette becomes a PNG in that palette's colours.
	 */
	@Test
	public void convertsCpsInItsOwnPalette() throws IOException {
		final File png = folder.newFile();
		final String output = run("CpsFile", "PngFile", cps(PALETTE, FILL), png.getPath());

		// The last pixel shows the fill reached the end; 63, 32, 0 widen to FF, 82, 00 with opaque
		// alpha.
		assertEquals(0xFFFF8200, ImageIO.read(png).getRGB(319, 199));
		assertTrue(output.contains(getText(Utilities_Converter.LOADING_INPUT)));
		assertTrue(output.contains(getText(Utilities_Converter.SAVING_OUTPUT)));
		assertTrue(output.contains(getText(Utilities_Converter.CONVERSION_COMPLETE)));
	}

	/**
	 * A CPS without a palette becomes a PNG in the colours of a palette file.
	 */
	@Test
	public void convertsCpsInPaletteFile() throws IOException {
		final File png = folder.newFile();
		// The fifth argument names the palette file.
		run("CpsFile", "PngFile", cps(new byte[0], FILL), png.getPath(), Files.write(folder.newFile().toPath(), PALETTE).toString());

		assertEquals(0xFFFF8200, ImageIO.read(png).getRGB(319, 199));
	}

	/**
	 * Failures print their texts, and write no PNG.
	 */
	@Test
	public void reportsFailures() throws IOException {
		final String cps = cps(new byte[0], FILL);
		// Not made with newFile, so that its absence after the failures proves no PNG was written.
		final File png = new File(folder.getRoot(), "title.png");

		assertTrue(run("CpsFile", "PngFile", "missing.cps", "title.png").contains(getText(Utilities_Converter.FILE_NOT_FOUND)));
		assertTrue(run("CpsFile", "PngFile", cps, png.getPath(), "missing.pal").contains(getText(Utilities_Converter.FILE_NOT_FOUND)));
		assertTrue(run("CpsFile", "CpsFile", cps, "title.cps").contains(getText(Utilities_Converter.UNSUPPORTED_CONVERSION)));
		// This text comes from the PngFile constructor that needs the CPS's own palette.
		assertTrue(run("CpsFile", "PngFile", cps, png.getPath()).contains("a palette file must be given"));
		assertFalse(png.exists());
	}

	/**
	 * Each LCW command decodes as it should, an overlapping copy among them.
	 */
	@Test
	public void decodesLcw() throws IOException {
		// Copies abc; 4 bytes from 1 back; xx; 3 bytes from offset 0; 5 bytes from offset 10.
		final CpsFile file = new CpsFile(cps(new byte[0], 0x83, 'a', 'b', 'c', 0x10, 0x01, 0xFE, 0x02, 0x00, 'x', 0xC0, 0x00, 0x00, 0xFF, 0x05, 0x00, 0x0A, 0x00, 0x80));
		// The stream writes only 17 bytes; the rest of the 64000 stay zero.
		file.readFromFile();

		// Both copies overlap: 1 back repeats c, and offset 10 read from 12 repeats bc.
		assertArrayEquals("abcccccxxabcbcbcb".getBytes(), Arrays.copyOf(file.getPixels(), 17));
	}
}
