/*
 * Holds the empty extension registry that the protobuf parsers use.
 */
package app.proto

import com.google.protobuf.ExtensionRegistryLite

object ProtoUtils {

    val registry: ExtensionRegistryLite = ExtensionRegistryLite.getEmptyRegistry()
}
