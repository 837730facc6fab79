/*
 * Contract for a codec chosen by media type, turning entities into bytes and back.
 */
package com.sksamuel.scala.commons.scalper

trait Marshaller {

  def supports(mediaType: String): Boolean
  def marshall(entity: Any): Array[Byte]
  def unmarshall[T: Manifest](bytes: Array[Byte]): T
}
