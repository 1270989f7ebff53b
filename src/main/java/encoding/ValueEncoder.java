package encoding;

import java.io.IOException;

/**
 * Represents a function used for encoding a single value.
 * 
 */
public interface ValueEncoder<T> {

	/**
	 * Encodes the given object into the given context.
	 * 
	 * @param obj
	 *            the object to encode
	 * @param ctx
	 *            the context used for adding actual values
	 * @throws IOException
	 *             if any I/O error occurs
	 */
	public void encode(Object obj, Object ctx) throws IOException;

}
