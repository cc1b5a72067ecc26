package com.motorola.contextual.smartrules.db;

/**
 * Marker of the classes that build SQL for the rules database.
 */
public interface DbSyntax {
}
