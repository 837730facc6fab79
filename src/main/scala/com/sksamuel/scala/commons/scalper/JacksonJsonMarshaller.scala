/*
 * Converts entities to JSON bytes and back through a Jackson mapper it is given; raw bytes, and
 * strings when reading, skip JSON handling.
 */
package com.sksamuel.scala.commons.scalper

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.experimental.ScalaObjectMapper

class JacksonJsonMarshaller(mapper: ObjectMapper with ScalaObjectMapper) extends Marshaller {

  override def supports(contentType: String): Boolean = contentType == "application/json"
  override def marshall(entity: Any): Array[Byte] = {
    entity match {
      case bytes: Array[Byte] => bytes
      case _ => mapper.writeValueAsBytes(entity.asInstanceOf[Object])
    }
  }

  /**
   * Chooses by the erased runtime class of T: String gets the bytes decoded as UTF-8, byte arrays
   * come back unchanged, and anything else is parsed as JSON.
   */
  override def unmarshall[T: Manifest](bytes: Array[Byte]): T = {
    val runtimeClass = manifest[T].runtimeClass
    if (runtimeClass == classOf[String])
      new String(bytes, "UTF-8").asInstanceOf[T]
    else if (runtimeClass == classOf[Array[Byte]])
      bytes.asInstanceOf[T]
    else
      mapper.readValue[T](bytes)
  }
}

object JacksonJsonMarshaller {
  def default = new JacksonJsonMarshaller(JacksonJson.mapper)
}
