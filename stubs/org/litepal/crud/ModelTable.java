/*
 * Stand-in for the LitePal ORM library (not served by any registry): maps a model class to its
 * table. The table is named after the class, has an auto id column "id", and one column per
 * declared non-static, non-transient field of type String, int, long, boolean or double (boxed or
 * not). A model field named "id" is not a column of its own; it receives the row id.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds one cached mapping per model class, which create, toValues, find and setId all share;
 * unlike LitePal, only String, int, long, boolean and double fields become columns, so float,
 * short, char, Date, byte array or associated-model fields are neither stored nor read back.
 */
public final class ModelTable {

    static final String ID = "id";

    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();

    private final Class<?> modelClass;
    private final String name;
    private final List<Field> columns = new ArrayList<>();
    private Field idField;

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.name = modelClass.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (ID.equalsIgnoreCase(field.getName()) && (type == int.class || type == Integer.class
                        || type == long.class || type == Long.class)) {
                    idField = field;
                } else {
                    columns.add(field);
                }
            }
        }
    }

    public static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = TABLES.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            TABLES.put(modelClass, table);
        }
        return table;
    }

    public String getName() {
        return name;
    }

    /**
     * Creates the table if it does not exist and adds the columns of fields it lacks.
     */
    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        // Columns are only ever added here: a field removed from the model keeps its column and
        // its data, whereas LitePal's upgrade drops such columns.
        for (Field field : columns) {
            if (!existing.contains(field.getName().toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + field.getName() + ' '
                        + sqlType(field.getType()));
            }
        }
    }

    ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            Object value = get(field, model);
            String column = field.getName();
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            }
        }
        return values;
    }

    void setId(Object model, long id) {
        if (idField == null) {
            return;
        }
        Class<?> type = idField.getType();
        if (type == int.class || type == Integer.class) {
            set(idField, model, (int) id);
        } else {
            set(idField, model, id);
        }
    }

    /**
     * Rows matching the selection ({@code ?} placeholders filled from args), in the database's
     * order, each read into a new instance of the model class.
     */
    <T> List<T> find(SQLiteDatabase db, Class<T> type, String selection, String[] args) {
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(name, null, selection, args, null, null, null);
        try {
            int idIndex = cursor.getColumnIndexOrThrow(ID);
            while (cursor.moveToNext()) {
                T model = type.cast(newInstance(modelClass, 0));
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        set(field, model, read(cursor, index, field.getType()));
                    }
                }
                long id = cursor.getLong(idIndex);
                ((DataSupport) model).baseObjId = id;
                setId(model, id);
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return type.isPrimitive() ? defaultValue(type) : null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else {
            return cursor.getDouble(index);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * Models need not have a no-argument constructor: the one with fewest parameters is called
     * with zero values, empty strings, or (a few levels deep) instances built the same way, and
     * the fields are then overwritten from the row.
     */
    private static Object newInstance(Class<?> type, int depth) {
        Constructor<?> best = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (best == null || constructor.getParameterTypes().length < best.getParameterTypes().length) {
                best = constructor;
            }
        }
        if (best == null) {
            throw new IllegalStateException("no constructor in " + type.getName());
        }
        Class<?>[] parameters = best.getParameterTypes();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            args[i] = argument(parameters[i], depth);
        }
        try {
            best.setAccessible(true);
            return best.newInstance(args);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    private static Object argument(Class<?> type, int depth) {
        if (type.isPrimitive()) {
            return defaultValue(type);
        }
        if (type == String.class) {
            return "";
        }
        if (depth < 3 && !type.isInterface() && !type.isArray()
                && !Modifier.isAbstract(type.getModifiers())) {
            try {
                return newInstance(type, depth + 1);
            } catch (RuntimeException ignored) {
                // falls through to null
            }
        }
        return null;
    }

    private static Object defaultValue(Class<?> primitive) {
        return Array.get(Array.newInstance(primitive, 1), 0);
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
