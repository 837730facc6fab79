/*
 * Converts entities to and from raw octet-stream bytes. Byte arrays pass through unchanged,
 * strings use UTF-8 and null becomes an empty array. On the way back, the requested type's runtime
 * class selects the result.
 */
package com.sksamuel.scala.commons.scalper

object ByteArrayMarshaller extends Marshaller {

  private val contentTypes = Set("application/octet-stream")
  def supports(contentType: String) = contentTypes contains contentType

  override def marshall(entity: Any): Array[Byte] = entity match {
    case bytes: Array[Byte] => bytes
    case str: String => str.getBytes("UTF-8")
    case null => Array.empty[Byte]
    case other => throw new UnsupportedOperationException("Cannot marshall " + other.getClass + " to OctetStream")
  }

  override def unmarshall[T: Manifest](bytes: Array[Byte]): T = {
    (manifest[T].runtimeClass match {
      case c if c == classOf[Array[Byte]] => bytes
      case c if c == classOf[String] => new String(bytes, "UTF-8")
      // Only exact Array[Byte] or String targets are handled; any other type throws.
      case c => throw new UnsupportedOperationException
    }).asInstanceOf[T]
  }
}
