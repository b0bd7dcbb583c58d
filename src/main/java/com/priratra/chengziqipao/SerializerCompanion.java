/*
 * An empty class; LibraryStore keeps one instance of it in a static field.
 */
package com.priratra.chengziqipao;

public final class SerializerCompanion {
}
