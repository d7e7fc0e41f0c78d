package caldeto.strings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import caldeto.settings.Settings;

/**
 * Gives the texts of the program from its message bundles, in the language
 * named by the settings. Each bundle holds the texts of one enum of keys.
 * 
 */
public final class ProgramStrings {

	/** Message bundles registered so far, by the enum of their keys. */
	private static final Map<Class<?>, ResourceBundle> BUNDLES = new HashMap<>();

	/** Language of the message bundles. */
	private static Locale language;

	/**
	 * Dummy constructor so that this class cannot be instantiated.
	 */
	private ProgramStrings() {

	}

	/**
	 * Takes the language of the texts from the settings.
	 */
	public static void init() {
		// Must run after Settings.init, so that the setting is loaded.
		language = Locale.forLanguageTag(Settings.getSetting("language"));
	}

	/**
	 * Registers the message bundle named after an enum of keys.
	 * 
	 * @param keys
	 *            enum whose constants are the keys of the bundle
	 */
	public static void addMessageBundle(final Class<? extends Enum<?>> keys) {
		// Must run after init, since language is read here; the bundle's base name is the enum's
		// full class name, and registering an enum again replaces its bundle.
		BUNDLES.put(keys, ResourceBundle.getBundle(keys.getName(), language));
	}

	/**
	 * Gets the text of a key from the bundle registered for its enum.
	 * 
	 * @param key
	 *            key of the text
	 * @return text of the key
	 */
	public static String getText(final Enum<?> key) {
		// getDeclaringClass also maps constants that have bodies to their enum; the enum must be
		// registered first.
		return BUNDLES.get(key.getDeclaringClass()).getString(key.name());
	}
}
