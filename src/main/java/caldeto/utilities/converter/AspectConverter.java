package caldeto.utilities.converter;

import java.io.FileNotFoundException;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.SoftException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import caldeto.strings.ProgramStrings;
import caldeto.strings.Utilities_Converter;

/**
 * Catches exceptions thrown by the Converter class and prints informative
 * messages to the console instead.
 * 
 */
@Aspect
public class AspectConverter {

	/**
	 * Catches and handles exceptions thrown by usage of the Converter from the
	 * command line.
	 * 
	 * @param closure
	 *            join point of the advised main method
	 */
	@Around("execution(public static void Converter.main(String[]))")
	public void aroundMainCall(final ProceedingJoinPoint closure) throws Throwable {
		// Only SoftException is handled here. Any other exception thrown by main propagates
		// unchanged.
		try {
			closure.proceed();
		} catch (final SoftException e) {
			// The build methods wrap reflection failures in SoftException, so only the innermost
			// cause identifies what went wrong.
			final Throwable cause = getRootCause(e);

			if (cause instanceof FileNotFoundException) {
				System.out.println(ProgramStrings.getText(Utilities_Converter.FILE_NOT_FOUND));
			} else if (cause instanceof NoSuchMethodException) {
				System.out.println(ProgramStrings.getText(Utilities_Converter.UNSUPPORTED_CONVERSION));
			} else {
				// Anything else gets a full trace, since no user-level message exists for it.
				cause.printStackTrace();
				System.out.println(cause.getMessage());

			}
		}
	}

	/**
	 * Get the root cause of an exception.
	 * 
	 * @param exception
	 *            exception of which we should retrieve the root cause
	 * @return root cause of the specified exception
	 */
	private static Throwable getRootCause(final Throwable exception) {
		// A constructor's FileNotFoundException arrives as SoftException, then
		// InvocationTargetException, then FileNotFoundException; this walk returns the last one.
		final Throwable cause = exception.getCause();

		if (cause != null)
			return getRootCause(cause);

		return exception;
	}

	/**
	 * Pointcut that matches the execution of methods that load and save
	 * specific kinds of files.
	 */
	@Pointcut("execution(private static caldeto.filetypes.FileImplementation caldeto.utilities.converter.Converter.build*(..))")
	void buildFiles() {

	}
}
