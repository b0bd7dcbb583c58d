/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.priratra.chengziqipao;

public final class EmptyMarker {
}
