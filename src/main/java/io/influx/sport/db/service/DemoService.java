/*
 * Declares an empty service class with no fields or methods.
 */
package io.influx.sport.db.service;

public class DemoService {
}
