package encoding;

import java.io.IOException;

/**
 * Represents a function used for encoding an instance of a (Java) class.
 * 
 *
 * @param <T>
 *            the type of object to encode
 */
public interface ObjectEncoder<T> {

	/**
	 * Encodes the given object into the given target.
	 * 
	 * @param obj
	 *            the object to encode
	 * @param encoder
	 *            the target to encode into
	 * @throws IOException
	 *             if any I/O error occurs
	 */
	void encode(Object obj, Object encoder) throws IOException;

}
