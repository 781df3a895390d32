/*
 * Declares an empty class with no fields or methods in this package.
 */
package net.dorveza.DorvezaCore.utility.data;

public class Messages {}
