package caldeto.filetypes;

/**
 * A file of a given format, which can be read from and saved to disk. Each
 * implementation is a file type that the Converter can load or save.
 * 
 */
public interface FileImplementation {

	/**
	 * Reads the contents of the file from disk.
	 */
	void readFromFile();

	/**
	 * Saves the contents of this object to the file on disk.
	 */
	void saveToFile();
}
