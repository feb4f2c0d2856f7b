/*
 * Lets gRPC carry protobuf-lite messages: stream serialises a message to bytes, and parse rebuilds
 * it with the parser for the type of [defaultInstance].
 */
package app.proto

import com.google.protobuf.MessageLite
import io.grpc.MethodDescriptor
import java.io.InputStream

class ProtoMarshaller<T : MessageLite>(val defaultInstance: T) : MethodDescriptor.Marshaller<T> {

    override fun stream(value: T): InputStream = value.toByteString().newInput()

    @Suppress("UNCHECKED_CAST")
    override fun parse(stream: InputStream): T = defaultInstance.parserForType.parseFrom(stream, ProtoUtils.registry) as T
}
