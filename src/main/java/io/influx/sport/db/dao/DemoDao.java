/*
 * Declares an empty class with no fields or methods.
 */
package io.influx.sport.db.dao;

public class DemoDao {
}
