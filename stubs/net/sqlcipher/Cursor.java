package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor (net.sqlcipher:android-database-sqlcipher), whose library ships
 * only Android native code. Here it is the framework's cursor type.
 */
public interface Cursor extends android.database.Cursor {
}
