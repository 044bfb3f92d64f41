/*
 * Stand-in for LitePal (org.litepal, not served by a registry): a small ORM over Android's SQLite with the calls
 * this app makes. assets/litepal.xml names the default database and the table classes; use() switches to
 * another database file with the same tables (one per user, for instance). Tables and columns are made from the
 * classes' fields when first used, and missing columns are added. Values always go in as SQL parameters.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LitePal {

    private static Context context;
    private static String defaultName = "litepal";
    private static final List<String> mapping = new ArrayList<>();
    private static volatile String currentName;
    private static final Map<String, SQLiteDatabase> databases = new HashMap<>();
    private static final Map<String, Set<String>> readyTables = new HashMap<>();

    /** Reads assets/litepal.xml (dbname and the mapping list) and makes the default database current. */
    public static void initialize(Context appContext) {
        Context started = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        synchronized (databases) {
            // another start of the app: the databases it opened before are not this one's
            if (started != context) {
                databases.clear();
                readyTables.clear();
            }
        }
        context = started;
        synchronized (mapping) {
            mapping.clear();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) continue;
                    String value = parser.getAttributeValue(null, "value");
                    // LitePal's version tag is read by no branch here. LitePal upgrades tables
                    // when that version rises; this stub instead adds any missing column the first
                    // time a database meets a class (see ensureTable), and it never drops one.
                    if ("dbname".equals(parser.getName())) defaultName = value;
                    else if ("mapping".equals(parser.getName())) mapping.add(parser.getAttributeValue(null, "class"));
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml cannot be read", e);
            }
        }
        currentName = defaultName;
    }

    /** Makes the given database current. */
    public static void use(LitePalDB db) {
        currentName = db.dbName;
    }

    /** Makes the default database current again. */
    public static void useDefault() {
        currentName = defaultName;
    }

    /** Closes and deletes the database file of that name. */
    public static boolean deleteDatabase(String name) {
        synchronized (databases) {
            SQLiteDatabase db = databases.remove(name);
            if (db != null) db.close();
            readyTables.remove(context.getDatabasePath(name + ".db").getPath());
        }
        return context.deleteDatabase(name + ".db");
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> type) {
        return new FluentQuery().find(type);
    }

    public static int count(Class<?> type) {
        return new FluentQuery().count(type);
    }

    /** Runs the SQL with its parameters; a query's rows come back in the cursor. */
    public static Cursor findBySQL(String... sql) {
        String[] args = new String[sql.length - 1];
        System.arraycopy(sql, 1, args, 0, args.length);
        return database().rawQuery(sql[0], args);
    }

    /** The database in use, for SQL that returns no rows. */
    public static SQLiteDatabase getDatabase() {
        return database();
    }

    /** Deletes the rows that match the conditions, and the rows of other tables that belong to them. */
    public static int deleteAll(Class<?> type, String... conditions) {
        SQLiteDatabase db = database();
        ensureTable(db, type);
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = args(conditions);
        String owner = type.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
        for (String child : mappedClasses()) {
            Class<?> childType = classFor(child);
            if (childType == null || childType == type || !columns(childType).containsKey(owner)) continue;
            ensureTable(db, childType);
            db.delete(childType.getSimpleName(), owner + " in (select id from " + type.getSimpleName()
                    + (where != null ? " where " + where : "") + ")", args);
        }
        return db.delete(type.getSimpleName(), where, args);
    }

    /** Sets the given values on the rows that match the conditions. */
    public static int updateAll(Class<?> type, ContentValues values, String... conditions) {
        SQLiteDatabase db = database();
        ensureTable(db, type);
        return db.update(type.getSimpleName(), values, conditions.length > 0 ? conditions[0] : null, args(conditions));
    }

    /** Saves each object of the collection. */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> objects) {
        // Objects are saved one by one with no transaction around the loop. A failure leaves the
        // earlier objects stored, and the later ones are still tried. LitePal's saveAll runs the
        // whole collection in one transaction and rolls it back on failure.
        boolean ok = true;
        if (objects != null) {
            for (T object : objects) ok &= object.save();
        }
        return ok;
    }

    /** The engine behind LitePalSupport.save(). */
    public static boolean saveObject(LitePalSupport object) {
        SQLiteDatabase db = database();
        Class<?> type = object.getClass();
        ensureTable(db, type);
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : columns(type).entrySet()) {
                Field f = e.getValue();
                Object v = f.get(object);
                if (isTable(f.getType())) {
                    LitePalSupport ref = (LitePalSupport) v;
                    if (ref != null && ref.isSaved()) values.put(quote(e.getKey()), ref.getBaseObjId());
                } else if (!"id".equals(e.getKey())) {
                    put(values, quote(e.getKey()), v);
                }
            }
            if (object.isSaved()) {
                db.update(type.getSimpleName(), values, "id = ?", new String[]{String.valueOf(object.getBaseObjId())});
            } else {
                long id = db.insert(type.getSimpleName(), null, values);
                if (id < 0) return false;
                object.assignBaseObjId(id);
                Field idField = columns(type).get("id");
                if (idField != null) {
                    if (idField.getType() == int.class) idField.setInt(object, (int) id);
                    else if (idField.getType() == long.class) idField.setLong(object, id);
                }
            }
            String owner = type.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
            for (Field f : lists(type)) {
                List<?> list = (List<?>) f.get(object);
                if (list == null) continue;
                for (Object item : list) {
                    LitePalSupport child = (LitePalSupport) item;
                    if (child == null || !child.isSaved()) continue;
                    ContentValues link = new ContentValues();
                    link.put(owner, object.getBaseObjId());
                    ensureTable(db, child.getClass());
                    db.update(child.getClass().getSimpleName(), link, "id = ?", new String[]{String.valueOf(child.getBaseObjId())});
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            // A reflection failure ends in this exception rather than a false result. LitePal's
            // save() catches its exceptions and returns false, and leaves throwing to
            // saveThrows().
            throw new IllegalStateException(e);
        }
    }

    /** where(...).order(...).limit(...).offset(...) then find / findFirst / count. */
    public static class FluentQuery {
        private String where;
        private String[] args;
        private String order;
        private String limit;
        private String offset;

        public FluentQuery where(String... conditions) {
            where = conditions.length > 0 ? conditions[0] : null;
            args = args(conditions);
            return this;
        }

        public FluentQuery order(String column) {
            order = column;
            return this;
        }

        public FluentQuery limit(int value) {
            limit = String.valueOf(value);
            return this;
        }

        public FluentQuery offset(int value) {
            offset = String.valueOf(value);
            return this;
        }

        public <T> List<T> find(Class<T> type) {
            return find(type, false);
        }

        /** The matching rows; with eager, each object's references and lists are loaded too. */
        public <T> List<T> find(Class<T> type, boolean eager) {
            SQLiteDatabase db = database();
            ensureTable(db, type);
            String lim = limit == null ? null : (offset == null ? limit : offset + "," + limit);
            List<T> out = new ArrayList<>();
            try (Cursor c = db.query(type.getSimpleName(), null, where, args, null, null, order, lim)) {
                while (c.moveToNext()) out.add(read(db, type, c, eager));
            }
            return out;
        }

        public <T> T findFirst(Class<T> type) {
            return findFirst(type, false);
        }

        public <T> T findFirst(Class<T> type, boolean eager) {
            String saved = limit;
            limit = "1";
            List<T> list = find(type, eager);
            limit = saved;
            return list.isEmpty() ? null : list.get(0);
        }

        public int count(Class<?> type) {
            SQLiteDatabase db = database();
            ensureTable(db, type);
            try (Cursor c = db.query(type.getSimpleName(), new String[]{"count(*)"}, where, args, null, null, null)) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }
    }

    private static <T> T read(SQLiteDatabase db, Class<T> type, Cursor c, boolean eager) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            long id = c.getLong(c.getColumnIndexOrThrow("id"));
            ((LitePalSupport) object).assignBaseObjId(id);
            for (Map.Entry<String, Field> e : columns(type).entrySet()) {
                Field f = e.getValue();
                int i = c.getColumnIndex(e.getKey());
                if (i < 0 || c.isNull(i)) continue;
                Class<?> t = f.getType();
                if (isTable(t)) {
                    if (eager) f.set(object, new FluentQuery().where("id = ?", c.getString(i)).findFirst(t, false));
                } else if (t == int.class || t == Integer.class) f.set(object, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(object, c.getLong(i));
                else if (t == short.class || t == Short.class) f.set(object, c.getShort(i));
                else if (t == float.class || t == Float.class) f.set(object, c.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(object, c.getDouble(i));
                else if (t == boolean.class || t == Boolean.class) f.set(object, c.getInt(i) != 0);
                else if (t == byte[].class) f.set(object, c.getBlob(i));
                else if (t == String.class) f.set(object, c.getString(i));
            }
            if (eager) {
                String owner = type.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
                for (Field f : lists(type)) {
                    Class<?> item = listItem(f);
                    f.set(object, new FluentQuery().where(owner + " = ?", String.valueOf(id)).find(item, false));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + type.getName(), e);
        }
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) values.putNull(column);
        else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
        else if (v instanceof Integer) values.put(column, (Integer) v);
        else if (v instanceof Long) values.put(column, (Long) v);
        else if (v instanceof Short) values.put(column, (Short) v);
        else if (v instanceof Float) values.put(column, (Float) v);
        else if (v instanceof Double) values.put(column, (Double) v);
        else if (v instanceof byte[]) values.put(column, (byte[]) v);
        else values.put(column, v.toString());
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static SQLiteDatabase database() {
        if (context == null) throw new IllegalStateException("LitePal.initialize was not called");
        String name = currentName;
        synchronized (databases) {
            SQLiteDatabase db = databases.get(name);
            if (db == null || !db.isOpen()) {
                db = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
                databases.put(name, db);
                readyTables.remove(db.getPath());
                // as in LitePal, every table of litepal.xml is there from the start, for raw SQL too
                for (String mapped : mappedClasses()) {
                    Class<?> type = classFor(mapped);
                    if (type != null) ensureTable(db, type);
                }
            }
            return db;
        }
    }

    /** Creates the table of the class, and any column it lacks, the first time the database meets it. */
    private static void ensureTable(SQLiteDatabase db, Class<?> type) {
        String key = db.getPath();
        Set<String> ready;
        synchronized (databases) {
            ready = readyTables.computeIfAbsent(key, k -> new HashSet<>());
            if (ready.contains(type.getName())) return;
        }
        Map<String, String> wanted = new HashMap<>();
        for (Map.Entry<String, Field> e : columns(type).entrySet()) {
            if (!"id".equals(e.getKey())) wanted.put(e.getKey(), sqlType(e.getValue().getType()));
        }
        for (String other : mappedClasses()) {
            Class<?> o = classFor(other);
            if (o == null) continue;
            for (Field f : lists(o)) {
                if (listItem(f) == type) wanted.put(o.getSimpleName().toLowerCase(Locale.ROOT) + "_id", "integer");
            }
        }
        String table = type.getSimpleName();
        db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) have.add(c.getString(1).toLowerCase(Locale.ROOT));
        }
        for (Map.Entry<String, String> e : wanted.entrySet()) {
            if (!have.contains(e.getKey().toLowerCase(Locale.ROOT))) {
                db.execSQL("alter table " + table + " add column " + quote(e.getKey()) + " " + e.getValue());
            }
        }
        synchronized (databases) {
            ready.add(type.getName());
        }
    }

    /** A column name in quotes, so a field may be named like an SQL keyword ("select"). */
    private static String quote(String column) {
        return '"' + column + '"';
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || isTable(t)) return "integer";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "real";
        if (t == byte[].class) return "blob";
        return "text";
    }

    private static final Map<Class<?>, Map<String, Field>> columnCache = new HashMap<>();

    /** Column name to field: the plain fields, and <class>_id for a field holding another table object. */
    private static Map<String, Field> columns(Class<?> type) {
        synchronized (columnCache) {
            Map<String, Field> map = columnCache.get(type);
            if (map != null) return map;
            map = new HashMap<>();
            for (Class<?> k = type; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    Class<?> t = f.getType();
                    String name;
                    if (isTable(t)) name = t.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
                    else if (t.isPrimitive() || t == String.class || t == byte[].class || Number.class.isAssignableFrom(t)
                            || t == Boolean.class) name = f.getName();
                    else continue;
                    f.setAccessible(true);
                    map.putIfAbsent(name, f);
                }
            }
            columnCache.put(type, map);
            return map;
        }
    }

    private static List<Field> lists(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> k = type; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && List.class.isAssignableFrom(f.getType()) && isTable(listItem(f))) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static Class<?> listItem(Field f) {
        Type g = f.getGenericType();
        if (g instanceof ParameterizedType) {
            Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
            if (a instanceof Class) return (Class<?>) a;
        }
        return Object.class;
    }

    private static boolean isTable(Class<?> t) {
        return t != null && LitePalSupport.class.isAssignableFrom(t);
    }

    private static List<String> mappedClasses() {
        synchronized (mapping) {
            return new ArrayList<>(mapping);
        }
    }

    private static Class<?> classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
