package caldeto.settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.aspectj.lang.SoftException;

/**
 * Holds the settings of the program, loaded from the settings file that ships
 * with it.
 * 
 */
public final class Settings {

	/** Settings read from the settings file. */
	private static final Properties SETTINGS = new Properties();

	/**
	 * Dummy constructor so that this class cannot be instantiated.
	 */
	private Settings() {

	}

	/**
	 * Loads the settings from the settings file.
	 */
	public static void init() {
		// The file is looked up beside this class, in the caldeto/settings package of the
		// classpath.
		try (final InputStream in = Settings.class.getResourceAsStream("Settings.properties")) {
			// Calling init again adds to the loaded settings, and keys read twice take the later
			// value.
			SETTINGS.load(in);
		}

		catch (final IOException e) {
			throw new SoftException(e);
		}
	}

	/**
	 * Gets the value of a setting.
	 * 
	 * @param key
	 *            name of the setting
	 * @return value of the setting
	 */
	public static String getSetting(final String key) {
		// Gives null for an unknown key, and for any key before init.
		return SETTINGS.getProperty(key);
	}
}
