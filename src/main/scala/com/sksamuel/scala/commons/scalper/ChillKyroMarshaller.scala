/*
 * Serialises arbitrary objects with Kryo built by Chill's Scala instantiator. Each thread gets its
 * own Kryo instance through a ThreadLocal. Byte arrays bypass Kryo in both directions, and null
 * marshalls to an empty array.
 */
package com.sksamuel.scala.commons.scalper

import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.twitter.chill.ScalaKryoInstantiator

object ChillKyroMarshaller extends Marshaller {

  /**
   * With registration not required, classes can be written without being registered first.
   */
  private val kryo = ThreadLocal.withInitial(() => new ScalaKryoInstantiator().setRegistrationRequired(false).newKryo())
  override def supports(contentType: String): Boolean = contentType == "application/kyro"

  override def marshall(entity: Any): Array[Byte] = entity match {
    case bytes: Array[Byte] => bytes
    case null => Array.emptyByteArray
    case other => {
      // Starts with a 4096-byte buffer; a maximum of -1 lets it grow without limit.
      val out = new Output(4096, -1)
      kryo.get.writeObject(out, other)
      out.toBytes
    }
  }

  override def unmarshall[T: Manifest](bytes: Array[Byte]): T = {
    (manifest[T].runtimeClass match {
      case c if c == classOf[Array[Byte]] => bytes
      // String targets are rejected rather than read with Kryo.
      case c if c == classOf[String] => throw new UnsupportedOperationException
      case c => kryo.get.readObject(new Input(bytes), manifest[T].runtimeClass)
    }).asInstanceOf[T]
  }
}
