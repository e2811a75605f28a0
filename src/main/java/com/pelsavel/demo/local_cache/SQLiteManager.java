/*
 * Declares an empty class with no fields or methods.
 */
package com.pelsavel.demo.local_cache;

public class SQLiteManager {
}
