// Stand-in for afinal's net.tsz.afinal.FinalDb (no Maven coordinate), on Android's SQLite, database
// "afinal.db". Each entity class has a table named after the class ('.' -> '_'), created on first use.
// Its columns are the class's own non-static, non-transient fields of basic types (String, numbers,
// boolean as 1/0), read and written by reflection, column name = field name. The field "id" or
// "_id" is the key: an int/long/Integer/Long id is INTEGER PRIMARY KEY AUTOINCREMENT (save leaves
// it out and writes the new row id back), another type is a plain key the entity sets itself.
// update(entity) updates the row with the entity's id; with no id set (null or 0) it updates
// nothing. Where-strings come from the callers as SQL and stay as they are; values go as parameters.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final String DB_NAME = "afinal.db";

	private static FinalDb instance;

	private final SQLiteDatabase db;

	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context) {
		if (instance == null || !instance.db.isOpen()) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			instance = new FinalDb(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
		}
		return instance;
	}

	/**
	 * Writes the new row id back into an int or long id field, as afinal's saveBindId does;
	 * afinal's own save leaves the entity's id as it was.
	 */
	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field id = idField(clazz);
		ContentValues values = values(entity, clazz, !isAutoId(id));
		long rowId = db.insertOrThrow(table(clazz), null, values);
		if (isAutoId(id)) {
			setValue(entity, id, rowId);
		}
	}

	public synchronized void update(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field id = idField(clazz);
		Object key = get(entity, id);
		if (key == null || (isAutoId(id) && ((Number) key).longValue() == 0)) {
			return;
		}
		db.update(table(clazz), values(entity, clazz, false), id.getName() + "=?",
				new String[] { String.valueOf(key) });
	}

	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		db.delete(table(clazz), empty(strWhere) ? null : strWhere, null);
	}

	public synchronized void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(table(clazz), null, null);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, empty(strWhere) ? null : strWhere, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : columns(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						setValue(entity, field, readColumn(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		if (created.contains(clazz)) {
			return;
		}
		Field id = idField(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(clazz)).append(" (");
		sql.append(id.getName()).append(isAutoId(id) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
		for (Field field : columns(clazz)) {
			if (!field.equals(id)) {
				sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
			}
		}
		db.execSQL(sql.append(')').toString());
		created.add(clazz);
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static boolean empty(String strWhere) {
		return strWhere == null || strWhere.trim().length() == 0;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
					&& sqlType(field.getType()) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> clazz) {
		for (Field field : columns(clazz)) {
			if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
				return field;
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no id or _id field");
	}

	private static boolean isAutoId(Field id) {
		Class<?> type = id.getType();
		return type == int.class || type == long.class || type == Integer.class || type == Long.class;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == long.class || type == short.class || type == byte.class
				|| type == boolean.class || type == Integer.class || type == Long.class
				|| type == Short.class || type == Byte.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static ContentValues values(Object entity, Class<?> clazz, boolean withId) {
		ContentValues values = new ContentValues();
		Field id = idField(clazz);
		for (Field field : columns(clazz)) {
			if (field.equals(id) && !withId) {
				continue;
			}
			Object value = get(entity, field);
			String name = field.getName();
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	private static Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getLong(index) != 0;
		}
		if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
			return cursor.getDouble(index);
		}
		return cursor.getLong(index);
	}

	private static Object get(Object entity, Field field) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets a column value, narrowing the cursor's long/double to the field's own type.
	 */
	private static void setValue(Object entity, Field field, Object value) {
		Class<?> type = field.getType();
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == int.class || type == Integer.class) {
				value = n.intValue();
			} else if (type == short.class || type == Short.class) {
				value = n.shortValue();
			} else if (type == byte.class || type == Byte.class) {
				value = n.byteValue();
			} else if (type == float.class || type == Float.class) {
				value = n.floatValue();
			} else if (type == String.class) {
				value = n.toString();
			}
		}
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
