package encoding;

import java.io.IOException;

/**
 * A {@link ObjectEncoderContext} is used during the process of encoding objects to add fields and values to.
 * 
 *
 */
public interface ObjectEncoderContext {

	/**
	 * ObjectEncoder value addition for 32-bit integer numbers.
	 */
	ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException;

	/**
	 * ObjectEncoder value addition for 64-bit integer numbers.
	 */
	ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;

	/**
	 * ObjectEncoder value addition for any object not handled by the two prior methods.
	 */
	ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

}
