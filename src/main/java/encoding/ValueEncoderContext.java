package encoding;

import java.io.IOException;

/**
 * A {@link ValueEncoderContext} is used during the process of encoding to add single values to.
 * 
 *
 */
public interface ValueEncoderContext {


	/**
	 * Adds a String value.
	 */
	ValueEncoderContext add(String value) throws IOException;

	/**
	 * Adds a boolean value.
	 */
	ValueEncoderContext add(boolean value) throws IOException;

}
