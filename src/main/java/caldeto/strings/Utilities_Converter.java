package caldeto.strings;

/**
 * Contains the standard text strings used by the Converter command-line utility.
 * 
 */
public enum Utilities_Converter {
	/** Notifies the user that the input file is being loaded. */
	LOADING_INPUT,

	/** Notifies the user that the output file is being saved. */
	SAVING_OUTPUT,

	/** Notifies the user that the conversion process has completed. */
	CONVERSION_COMPLETE,

	/** Notifies the user that the input file could not be found. */
	FILE_NOT_FOUND,

	/** Notifies the user that the chosen type of conversion is not supported. */
	UNSUPPORTED_CONVERSION
}
