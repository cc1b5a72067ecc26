package com.motorola.contextual.virtualsensor.manager.db;

/**
 * Marker of the classes that build SQL for the virtual sensor database.
 */
public interface DbSyntax {
}
