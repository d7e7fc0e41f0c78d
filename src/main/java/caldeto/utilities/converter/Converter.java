package caldeto.utilities.converter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.aspectj.lang.SoftException;

import caldeto.filetypes.FileImplementation;
import caldeto.settings.Settings;
import caldeto.strings.ProgramStrings;
import caldeto.strings.Utilities_Converter;

/**
 * Converts a file in a format used by either Command & Conquer or Red Alert into
 * another file of a different format. The source file must be specified using
 * the format label, filename, and parameters used by that file format from the
 * command line. The destination file must similarly be specified from the
 * command line. Parameters following the destination file will be taken as
 * further paramters for the destination file format.
 * 
 */
@SuppressWarnings("AjDeclareSoftInspection")
public class Converter {

	/**
	 * Dummy constructor so that this class cannot be instantiated.
	 */
	private Converter() {

	}

	/**
	 * Begins the program.
	 * 
	 * @param args
	 *            command-line arguments
	 */
	public static void main(final String[] args) {
		// At least four arguments are needed, in this order: source type, destination type, source
		// file, destination file. With fewer, indexing throws ArrayIndexOutOfBoundsException.
		final String fromtype = args[0];
		final String totype = args[1];
		final String fromfile = args[2];
		final String tofile = args[3];
		final String[] params;

		if (args.length > 4) {
			// With six arguments, params has length 2 and holds args[4] and args[5].
			params = new String[args.length - 4];
			System.arraycopy(args, 4, params, 0, params.length);
		}

		else {
			// Null, not an empty array, makes buildToFile look for the two-argument constructor.
			params = null;
		}

		// Settings and strings must be initialised, and this bundle registered, before the first
		// getText call.
		Settings.init();
		ProgramStrings.init();
		ProgramStrings.addMessageBundle(Utilities_Converter.class);

		System.out.println(ProgramStrings.getText(Utilities_Converter.LOADING_INPUT));
		final FileImplementation fromfileobj = buildFromFile(fromtype, fromfile);
		// The source must be read before the destination is built, because the destination
		// constructor receives the loaded source object.
		fromfileobj.readFromFile();
		System.out.println(fromfileobj + "\n");

		System.out.println(ProgramStrings.getText(Utilities_Converter.SAVING_OUTPUT));
		final FileImplementation tofileobj = buildToFile(totype, tofile, fromfileobj, params);
		tofileobj.saveToFile();
		System.out.println(tofileobj + "\n");

		System.out.println(ProgramStrings.getText(Utilities_Converter.CONVERSION_COMPLETE));
	}

	/**
	 * Using reflection, creates the object used to read data from the original
	 * file.
	 * 
	 * @param fromtype
	 *            original file type
	 * @param fromfile
	 *            original filename and any required parameters for this type of
	 *            file
	 * 
	 * @return object used to create original file
	 */
	private static FileImplementation buildFromFile(final String fromtype, final String fromfile) {
		try {
			// The type argument is a simple class name inside caldeto.filetypes. The class
			// needs a public constructor taking one String.
			final Class fromfileclass = Class.forName("caldeto.filetypes." + fromtype);
			final Constructor fromfileconst = fromfileclass.getConstructor(String.class);

			return (FileImplementation) fromfileconst.newInstance(fromfile);
		}

		catch (final ClassNotFoundException e) {
			// Checked reflection exceptions are wrapped so that main needs no throws clause and
			// the aspect can unwrap them.
			throw new SoftException(e);
		}

		catch (final IllegalAccessException e) {
			throw new SoftException(e);
		}

		catch (final InstantiationException e) {
			throw new SoftException(e);
		}

		catch (final InvocationTargetException e) {
			throw new SoftException(e);
		}

		catch (final NoSuchMethodException e) {
			throw new SoftException(e);
		}
	}

	/**
	 * Using reflection, creates the object used to write data to the destination
	 * file.
	 * 
	 * @param totype
	 *            destination file type
	 * @param tofile
	 *            destination filename and any required parameters for this type of
	 *            file
	 * @param fromobj
	 *            original file object
	 * @param params
	 *            optional parameters for the produced file
	 * 
	 * @return object used to create destination file
	 */
	private static FileImplementation buildToFile(final String totype,
			final String tofile, final FileImplementation fromobj,
			final String... params) {
		try {
			final Class tofileclass = Class.forName("caldeto.filetypes." + totype);
			final FileImplementation tofileimpl;

			if (params == null) {
				// getConstructor matches parameter types exactly. The destination class must
				// declare the source's runtime class, not a supertype of it.
				final Constructor tofileconst = tofileclass.getConstructor(String.class, fromobj.getClass());
				tofileimpl = (FileImplementation) tofileconst.newInstance(tofile, fromobj);
			}

			else {
				final Constructor tofileconst = tofileclass.getConstructor(String.class, fromobj.getClass(), params.getClass());
				tofileimpl = (FileImplementation) tofileconst.newInstance(tofile, fromobj, params);
			}

			return tofileimpl;
		}

		catch (final ClassNotFoundException e) {
			throw new SoftException(e);
		}

		catch (final IllegalAccessException e) {
			throw new SoftException(e);
		}

		catch (final InstantiationException e) {
			throw new SoftException(e);
		}

		catch (final InvocationTargetException e) {
			throw new SoftException(e);
		}

		catch (final NoSuchMethodException e) {
			throw new SoftException(e);
		}
	}
}
