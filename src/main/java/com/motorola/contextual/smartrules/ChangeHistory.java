/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.motorola.contextual.smartrules;

public class ChangeHistory  {
}
