/*
 * Stand-in for struct.JavaStruct, the struct packing of the outside JavaStruct library, which no
 * registry serves; written for this project from its callers, with only the members they call.
 * It packs the public non-static fields of an object in declared order: int and short in the
 * given byte order, byte[] as it is (unpack fills the existing array).
 */
package struct;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class JavaStruct {

	/** Thrown when an object holds a field type that cannot be packed or the data is too short. */
	public static class StructException extends Exception {
		private static final long serialVersionUID = 1L;

		public StructException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** Packs the object big-endian. */
	public static byte[] pack(Object obj) throws StructException {
		return pack(obj, ByteOrder.BIG_ENDIAN);
	}

	public static byte[] pack(Object obj, ByteOrder order) throws StructException {
		List<Field> fields = fields(obj);
		try {
			int size = 0;
			for (Field field : fields) {
				size += size(field, obj);
			}
			ByteBuffer buffer = ByteBuffer.allocate(size).order(order);
			for (Field field : fields) {
				Class<?> type = field.getType();
				if (type == int.class) {
					buffer.putInt(field.getInt(obj));
				} else if (type == short.class) {
					buffer.putShort(field.getShort(obj));
				} else {
					buffer.put((byte[]) field.get(obj));
				}
			}
			return buffer.array();
		} catch (IllegalAccessException e) {
			throw new StructException("cannot read a field of " + obj.getClass().getName(), e);
		}
	}

	/** Sets the object's fields from the data; a byte[] field takes as many bytes as it holds. */
	public static void unpack(Object obj, byte[] data, ByteOrder order) throws StructException {
		ByteBuffer buffer = ByteBuffer.wrap(data).order(order);
		try {
			for (Field field : fields(obj)) {
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(obj, buffer.getInt());
				} else if (type == short.class) {
					field.setShort(obj, buffer.getShort());
				} else {
					byte[] bytes = (byte[]) field.get(obj);
					if (bytes == null) {
						throw new StructException("byte[] field " + field.getName() + " is null", null);
					}
					buffer.get(bytes);
				}
			}
		} catch (IllegalAccessException e) {
			throw new StructException("cannot set a field of " + obj.getClass().getName(), e);
		} catch (BufferUnderflowException e) {
			throw new StructException(data.length + " bytes are too few for " + obj.getClass().getName(), e);
		}
	}

	private static List<Field> fields(Object obj) throws StructException {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : obj.getClass().getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || field.isSynthetic()) {
				continue;
			}
			Class<?> type = field.getType();
			if (type != int.class && type != short.class && type != byte[].class) {
				throw new StructException("cannot pack field " + field.getName() + " of type " + type.getName(), null);
			}
			fields.add(field);
		}
		return fields;
	}

	private static int size(Field field, Object obj) throws IllegalAccessException, StructException {
		Class<?> type = field.getType();
		if (type == int.class) {
			return 4;
		} else if (type == short.class) {
			return 2;
		}
		byte[] bytes = (byte[]) field.get(obj);
		if (bytes == null) {
			throw new StructException("byte[] field " + field.getName() + " is null", null);
		}
		return bytes.length;
	}
}
