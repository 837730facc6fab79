/*
 * Encodes entities as UTF-8 text for the text/plain and text/html media types, and decodes bytes
 * back only into String.
 */
package com.sksamuel.scala.commons.scalper

object StringMarshaller extends Marshaller {

  private val contentTypes = Set("text/plain", "text/html")

  override def supports(contentType: String): Boolean = contentTypes.contains(contentType)

  override def marshall(entity: Any): Array[Byte] = entity match {
    case null => Array.emptyByteArray
    // Byte arrays pass through as they are, since toString would give the array's identity rather
    // than its contents.
    case bytes: Array[Byte] => bytes
    case other => other.toString.getBytes("UTF-8")
  }

  override def unmarshall[T](bytes: Array[Byte])(implicit m: Manifest[T]): T = {
    if (m.runtimeClass == classOf[java.lang.String]) {
      // the runtime class is String, so T is String
      (new String(bytes, "UTF-8")).asInstanceOf[T]
    } else {
      throw new UnsupportedOperationException
    }
  }
}
